/*
 * Handles a client request to stop a search at a block position. The work runs on the server
 * thread through enqueueWork, after checking that the sender owns that session.
 */
package syvilor.network.search;

import syvilor.loot.search.SearchManager;
import syvilor.loot.search.SearchSession;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server side of {@link CancelSearchPacket}. Only the player who owns the search session at the
 * given position can cancel it; any other request is ignored.
 */
public class CancelSearchPacketHandler {

    public static void handle(CancelSearchPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();

            SearchSession session = SearchManager.getSession(packet.pos());
            // With no session at that position, the request is dropped silently instead of being
            // reported.
            if (session == null || !session.playerId.equals(player.getUUID())) return;

            SearchManager.cancelSearch(packet.pos(), "cancelled");
        });
    }
}
