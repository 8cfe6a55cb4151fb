/*
 * Runs on the server when a client asks to open a loot container lying on the ground as an item
 * entity. The work is queued onto the server thread, and the request is dropped without reply
 * unless the entity exists in the player's level, is a GroundLootEntity holding a container item
 * and is within MAX_REACH. The entity id becomes a reference position that keys both the search
 * session and the grid payload. The entity's search state then picks one of three outcomes: send
 * the grid, cancel or refuse a running search, or start a new one.
 */
package syvilor.network.lootcontainer;

import syvilor.entity.GroundLootEntity;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.loot.search.ContainerSearchState;
import syvilor.loot.search.SearchManager;
import syvilor.loot.search.SearchSession;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side handler. Looks up the ground-placed entity, validates the
 * player is within reach, then either starts a search session or opens
 * the grid.
 */
public class OpenGroundContainerPacketHandler {

    /** Same tolerance as the block-based search. */
    private static final double MAX_REACH = 2.0;

    public static void handle(OpenGroundContainerPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            Level level = player.level();
            if (!(level instanceof ServerLevel serverLevel)) return;

            Entity target = player.level().getEntity(packet.entityId());
            if (!(target instanceof GroundLootEntity entity)) return;
            if (!GroundContainerUtil.isContainer(entity.getItem())) return;
            // distanceTo is the entity-to-player distance in blocks, so an entity 2.5 blocks away
            // is ignored while one 1.9 blocks away goes on.
            if (entity.distanceTo(player) > MAX_REACH) return;

            BlockPos refPos = GroundContainerRef.of(packet.entityId());

            ContainerSearchState searchState = entity.getSearchState();

            // Already done / looted / emptied — open the grid directly.
            if (searchState == ContainerSearchState.SEARCHED
                    || searchState == ContainerSearchState.LOOTED
                    || searchState == ContainerSearchState.EMPTY) {
                // Resolution can still fail after the checks above, and a null handle ends the
                // request without sending anything.
                GroundContainerHandle container = GroundContainerHandle.resolve(player, packet.entityId());
                if (container == null) return;
                CompoundTag gridNBT = container.getInventory().saveNBT(player.registryAccess());
                PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(
                        refPos,
                        gridNBT,
                        container.typeName(),
                        container.gridWidth(),
                        container.gridHeight(),
                        container.layout()
                ));
                return;
            }

            // Drive the generic search manager. Re-clicking an entity that
            // the local player is already searching cancels their session.
            if (SearchManager.isSearching(refPos)) {
                SearchSession session = SearchManager.getSession(refPos);
                // A session owned by another player is left running; the clicker only gets a
                // notice, which displayClientMessage with true shows on the action bar.
                if (session != null && session.playerId.equals(player.getUUID())) {
                    SearchManager.cancelSearch(refPos, "cancelled");
                } else {
                    player.displayClientMessage(
                            Component.literal("Container is being searched."),
                            true
                    );
                }
                return;
            }

            // Reached only for states other than SEARCHED, LOOTED and EMPTY, and only when no
            // session exists at this reference position.
            SearchManager.startGroundSearch(player, serverLevel, refPos, entity);
        });
    }
}
