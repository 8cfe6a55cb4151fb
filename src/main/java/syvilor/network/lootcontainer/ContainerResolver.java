/*
 * Turns a BlockPos sent by a client into a ContainerHandle, or null when the player may not use
 * it. Encoded reference positions are tested first (ground entity, player-held slot, stash item),
 * each with its own access check. Only a plain position gets the block reach check and a
 * LootContainerBlockEntity lookup.
 */
package syvilor.network.lootcontainer;

import syvilor.blocks.entity.LootContainerBlockEntity;
import syvilor.entity.GroundLootEntity;
import syvilor.network.stash.RaidStashGuard;
import syvilor.util.InteractionReachUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ContainerResolver {

    /**
     * Reach in blocks, used both for the ground-entity distance test and for the block reach
     * check.
     */
    public static final double MAX_REACH = 2.0;

    public static ContainerHandle resolve(ServerPlayer player, BlockPos containerPos) {
        // The entity is fetched here only for the distance test; GroundContainerHandle.resolve
        // fetches it again.
        if (GroundContainerRef.isEntityRef(containerPos)) {
            if (!(player.level().getEntity(GroundContainerRef.entityId(containerPos)) instanceof GroundLootEntity entity)
                    || entity.distanceTo(player) > MAX_REACH) return null;
            return GroundContainerHandle.resolve(player, GroundContainerRef.entityId(containerPos));
        }

        if (PlayerContainerRef.isPlayerRef(containerPos)) {
            // A player reference resolves only when it names the requesting player's own entity
            // id.
            if (PlayerContainerRef.playerEntityId(containerPos) != player.getId()) return null;
            return PlayerHeldContainer.resolve(player, PlayerContainerRef.slotType(containerPos));
        }

        if (StashItemContainerRef.isStashItemRef(containerPos)) {
            // Stash item references skip every reach check and are refused whenever RaidStashGuard
            // blocks the player.
            if (RaidStashGuard.blocks(player)) return null;
            return StashItemContainerHandle.resolve(player,
                    StashItemContainerRef.stashX(containerPos),
                    StashItemContainerRef.stashY(containerPos));
        }

        if (!InteractionReachUtil.canReachBlock(player, containerPos, MAX_REACH)) {
            return null;
        }

        BlockEntity be = player.level().getBlockEntity(containerPos);
        if (be instanceof LootContainerBlockEntity container) {
            return container;
        }
        return null;
    }
}
