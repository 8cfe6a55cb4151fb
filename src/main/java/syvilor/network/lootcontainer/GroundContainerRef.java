package syvilor.network.lootcontainer;

import net.minecraft.core.BlockPos;

/**
 * Packs an entity id into a BlockPos, so entity 57 becomes (57, -2040, 0). Only Y is checked, so
 * any position at that Y counts as a reference.
 */
public class GroundContainerRef {

    // Y value that marks a BlockPos as a reference to a ground loot entity
    private static final int MARKER_Y = -2040;

    public static BlockPos of(int entityId) {
        return new BlockPos(entityId, MARKER_Y, 0);
    }

    public static boolean isEntityRef(BlockPos pos) {
        return pos != null && pos.getY() == MARKER_Y;
    }

    public static int entityId(BlockPos pos) {
        return pos.getX();
    }
}
