/*
 * Checks the client's join hook: a ClientPlayerNetworkEvent.LoggingIn posted on the NeoForge event
 * bus should send a ClientModListPayload to the server only when the client has no integrated
 * server. sentOnJoin wraps the PacketDistributor sink to record mod-list payloads while still
 * passing every payload on. It sets the host client's singleplayer server for that one event, then
 * restores both in finally.
 */
package syvilor.network.modwhitelist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.TestHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/** On joining a server, the client sends its mod list, unless the server is its own integrated one. */
class ModWhitelistClientEventsTest {

    /** The mod lists the client sends while the client joins, with or without its integrated server. */
    private static List<ClientModListPayload> sentOnJoin(boolean integrated) {
        StandInHost host = TestHost.get();
        List<ClientModListPayload> sent = new ArrayList<>();
        // The current sink is kept both to forward through and to put back afterwards.
        PacketDistributor.Sink loopback = PacketDistributor.getSink();
        PacketDistributor.setSink(new PacketDistributor.Sink() {
            @Override public void toServer(CustomPacketPayload payload) {
                if (payload instanceof ClientModListPayload list) sent.add(list);
                // Forwarding means the server side still handles the mod list as it normally
                // would.
                loopback.toServer(payload);
            }
            // Payloads in the other directions pass through unchanged.
            @Override public void toPlayer(ServerPlayer player, CustomPacketPayload payload) { loopback.toPlayer(player, payload); }
            @Override public void toAllPlayers(CustomPacketPayload payload) { loopback.toAllPlayers(payload); }
            @Override public void toPlayersTrackingEntity(Entity entity, CustomPacketPayload payload) {
                loopback.toPlayersTrackingEntity(entity, payload);
            }
        });
        // A null singleplayer server stands in for joining another server.
        host.client.setSingleplayerServer(integrated ? host.server : null);
        try {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        } finally {
            // Restored in finally, so later tests see the host's own server and sink even if a
            // listener throws.
            host.client.setSingleplayerServer(host.server);
            PacketDistributor.setSink(loopback);
        }
        return sent;
    }

    @Test
    void joiningAnotherServerSendsTheModListAndTheIntegratedOneDoesNot() {
        List<ClientModListPayload> remote = sentOnJoin(false);
        assertEquals(1, remote.size());
        // The sent list of mod ids must include this mod's own id, syvilor.
        assertTrue(Arrays.asList(remote.get(0).modIds()).contains("syvilor"));
        assertTrue(sentOnJoin(true).isEmpty());
    }
}
