/*
 * Forwards stash and character sync packets to ClientPacketHandler. The character sync is queued
 * through the payload context's enqueueWork, while the stash sync is handed over directly on the
 * thread that called syncStash.
 */
package syvilor.client;

import syvilor.network.character.SyncCharacterPacket;
import syvilor.network.grid.ClientPacketHandler;
import syvilor.network.stash.SyncStashPacket;

import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Forwards sync packets to the client-only ClientPacketHandler.
 */
public class ClientProxy {

    public static void syncStash(SyncStashPacket packet, IPayloadContext context) {
        ClientPacketHandler.handleSyncStash(packet, context);
    }

    public static void CharacterSync(SyncCharacterPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ClientPacketHandler.handleSyncCharater(packet, context);
        });
    }
}
