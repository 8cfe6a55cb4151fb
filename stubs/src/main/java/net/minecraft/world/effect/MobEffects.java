// Stand-in for the host's MobEffects: only the members the mod calls, written from those callers.
package net.minecraft.world.effect;

public class MobEffects {
}
