// Stand-in for the host's PacketDistributor: only the members the mod calls, written from those callers.
// Sending checks the payload is registered for that direction, then hands it to the pluggable Sink
// (the stand-in loopback), which encodes, decodes and runs the handler on the other side.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.PayloadRegistry;

public final class PacketDistributor {
    /** Where sent payloads go; installed by the stand-in loader. */
    public interface Sink {
        void toServer(CustomPacketPayload payload);
        void toPlayer(ServerPlayer player, CustomPacketPayload payload);
        void toAllPlayers(CustomPacketPayload payload);
        void toPlayersTrackingEntity(Entity entity, CustomPacketPayload payload);
    }

    private static volatile Sink sink;

    private PacketDistributor() {}

    /**
     * No host counterpart: the host writes payloads to the game connection, not to a replaceable
     * sink.
     */
    public static void setSink(Sink newSink) { sink = newSink; }
    public static Sink getSink() { return sink; }

    /** Throws for an unregistered payload; with no sink installed a registered payload is dropped. */
    private static Sink sink(PacketFlow flow, CustomPacketPayload payload) {
        PayloadRegistry.require(flow, payload);
        Sink s = sink;
        return s != null ? s : NO_CONNECTION;
    }

    private static final Sink NO_CONNECTION = new Sink() {
        public void toServer(CustomPacketPayload payload) {}
        public void toPlayer(ServerPlayer player, CustomPacketPayload payload) {}
        public void toAllPlayers(CustomPacketPayload payload) {}
        public void toPlayersTrackingEntity(Entity entity, CustomPacketPayload payload) {}
    };

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sink(PacketFlow.SERVERBOUND, payload).toServer(payload);
        for (CustomPacketPayload p : payloads) sink(PacketFlow.SERVERBOUND, p).toServer(p);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sink(PacketFlow.CLIENTBOUND, payload).toPlayer(player, payload);
        // Each extra payload goes to the sink on its own, here and in the two methods below, where
        // the host bundles them into one packet.
        for (CustomPacketPayload p : payloads) sink(PacketFlow.CLIENTBOUND, p).toPlayer(player, p);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sink(PacketFlow.CLIENTBOUND, payload).toAllPlayers(payload);
        for (CustomPacketPayload p : payloads) sink(PacketFlow.CLIENTBOUND, p).toAllPlayers(p);
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sink(PacketFlow.CLIENTBOUND, payload).toPlayersTrackingEntity(entity, payload);
        for (CustomPacketPayload p : payloads) sink(PacketFlow.CLIENTBOUND, p).toPlayersTrackingEntity(entity, p);
    }
}
