// Stand-in for the host's EntityHitResult: only the members the mod calls, written from those callers.
package net.minecraft.world.phys;

public class EntityHitResult {
}
