/*
 * Decides what a request to open a corpse does, on the server thread and after reach and level
 * checks. A searched corpse opens at once; a corpse already being searched has that search
 * cancelled or the request refused; any other corpse starts a search.
 */
package syvilor.network.corpse;

import syvilor.entity.CorpseEntity;
import syvilor.loot.search.ContainerSearchState;
import syvilor.loot.search.CorpseSearchManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class OpenCorpsePacketHandler {

    private static final double MAX_REACH = 2.0;

    public static void handle(OpenCorpsePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            Entity entity = player.level().getEntity(packet.entityId());
            if (!(entity instanceof CorpseEntity corpse) || corpse.distanceTo(player) > MAX_REACH) return;

            Level level = player.level();
            if (!(level instanceof ServerLevel serverLevel)) return;

            ContainerSearchState searchState = corpse.getSearchState();
            // A fully searched corpse skips the search, and the loot payload is sent at once with
            // the current snapshot.
            if (searchState == ContainerSearchState.SEARCHED) {
                PacketDistributor.sendToPlayer(player,
                    new OpenCorpseLootPayload(packet.entityId(), corpse.getCorpseLabel(), corpse.getSnapshot().saveNBT(player.registryAccess())));
                return;
            }

            if (CorpseSearchManager.isSearching(packet.entityId())) {
                // Opening again during your own search cancels it with the reason "cancelled". A
                // search by someone else shows a message in the action bar and keeps running.
                if (CorpseSearchManager.isSearchingBy(packet.entityId(), player.getUUID())) {
                    CorpseSearchManager.cancelSearch(packet.entityId(), "cancelled");
                } else {
                    player.displayClientMessage(Component.literal("Container is being searched."), true);
                }
                return;
            }

            // Otherwise a search starts for this player in the server level checked above.
            CorpseSearchManager.startSearch(player, serverLevel, corpse);
        });
    }
}
