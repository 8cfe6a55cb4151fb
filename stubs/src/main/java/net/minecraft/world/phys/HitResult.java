// Stand-in for the host's HitResult: only the members the mod calls, written from those callers.
package net.minecraft.world.phys;

public class HitResult {
}
