package syvilor.util;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

/**
 * Block interaction reach helper.
 */
public final class InteractionReachUtil {

    private InteractionReachUtil() {}

    /**
     * @return true if the player's eye position is within {@code reach} blocks
     *         of the given block position's AABB.
     */
    public static boolean canReachBlock(ServerPlayer player, BlockPos pos, double reach) {
        AABB box = new AABB(pos);
        // The distance is measured to the nearest point of the block's box, not its center. An eye
        // position inside the box gives 0.
        double distSq = box.distanceToSqr(player.getEyePosition());
        // Comparing squared values avoids a square root.
        return distSq <= reach * reach;
    }
}
