/*
 * Encodes a stash cell as a BlockPos with a fixed marker Y. Stash x goes in X and stash y in Z, so
 * a stash item can travel in the same field as a world container position.
 */
package syvilor.network.lootcontainer;

import net.minecraft.core.BlockPos;

public class StashItemContainerRef {
    private static final int MARKER_Y = -2043;

    public static BlockPos of(int stashX, int stashY) {
        return new BlockPos(stashX, MARKER_Y, stashY);
    }

    public static boolean isStashItemRef(BlockPos pos) {
        return pos != null && pos.getY() == MARKER_Y;
    }

    public static int stashX(BlockPos pos) { return pos.getX(); }
    public static int stashY(BlockPos pos) { return pos.getZ(); }
}
