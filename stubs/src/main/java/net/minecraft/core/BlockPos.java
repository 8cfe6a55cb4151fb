// Stand-in for the host's BlockPos: only the members the mod calls, written from those callers.
package net.minecraft.core;

public class BlockPos {
}
