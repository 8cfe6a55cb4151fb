// Stand-in for the host's BlockHitResult: only the members the mod calls, written from those callers.
package net.minecraft.world.phys;

public class BlockHitResult {
}
