/*
 * Handles a client request to stop a corpse search. The work runs on the server thread. Requests
 * from any player other than the one searching that corpse entity are ignored.
 */
package syvilor.network.search;

import syvilor.loot.search.CorpseSearchManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server side of {@link CancelCorpseSearchPacket}. A corpse search is cancelled only when the
 * sender is the one searching that corpse.
 */
public class CancelCorpseSearchPacketHandler {

    public static void handle(CancelCorpseSearchPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();

            // Without this check, any player could cancel another player's corpse search just by
            // sending its entity id.
            if (!CorpseSearchManager.isSearchingBy(packet.entityId(), player.getUUID())) return;

            CorpseSearchManager.cancelSearch(packet.entityId(), "cancelled");
        });
    }
}
