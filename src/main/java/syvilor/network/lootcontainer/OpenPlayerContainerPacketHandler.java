/*
 * Handles a client's request to open a container item held in one of its equipment slots. On the
 * server thread it resolves the held container for the named slot and builds a reference position
 * from the player's entity id and that slot. It then takes the same three-way route as the ground
 * handler: send the grid for SEARCHED, LOOTED or EMPTY, cancel or refuse when a session already
 * runs at that reference, or start a player-held search. No reach check is made, since the
 * container is found through the sender's own slot.
 */
package syvilor.network.lootcontainer;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.loot.search.ContainerSearchState;
import syvilor.loot.search.SearchManager;
import syvilor.loot.search.SearchSession;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class OpenPlayerContainerPacketHandler {

    public static void handle(OpenPlayerContainerPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            Level level = player.level();
            if (!(level instanceof ServerLevel serverLevel)) return;

            EquipmentSlotType slotType = packet.slotType();
            PlayerHeldContainer container = PlayerHeldContainer.resolve(player, slotType);
            // A null result ends the request with no reply.
            if (container == null) return;

            // Example: entity id 57 and a slot with ordinal 2 give BlockPos(57, MARKER_Y, 2), so
            // each slot of each player has its own search key.
            BlockPos refPos = PlayerContainerRef.of(player.getId(), slotType);

            ContainerSearchState searchState = container.getSearchState();

            // Already done — open the grid directly.
            if (searchState == ContainerSearchState.SEARCHED
                    || searchState == ContainerSearchState.LOOTED
                    || searchState == ContainerSearchState.EMPTY) {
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

            // Re-clicking the same container the user is already searching
            // cancels the session. Otherwise, kick off a search via SearchManager.
            if (SearchManager.isSearching(refPos)) {
                SearchSession session = SearchManager.getSession(refPos);
                // A session started by someone else keeps running; the sender only gets an
                // action-bar notice.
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

            SearchManager.startPlayerHeldSearch(player, serverLevel, refPos, slotType);
        });
    }
}
