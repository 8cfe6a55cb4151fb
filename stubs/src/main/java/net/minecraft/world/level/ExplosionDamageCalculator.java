// Stand-in for the host's ExplosionDamageCalculator: only the members the mod calls, written from those callers.
package net.minecraft.world.level;

/**
 * Empty here; the game's class works out block explosion resistance and entity damage for
 * explosions.
 */
public class ExplosionDamageCalculator {
}
