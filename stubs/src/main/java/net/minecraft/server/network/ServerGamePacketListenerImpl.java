// Stand-in for the host's ServerGamePacketListenerImpl: a player's (loopback) connection.
// Packets go to a pluggable sink; disconnect takes the player off the server.
package net.minecraft.server.network;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.function.BiConsumer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    /** Receives every packet sent to a player (set by the loader to print or deliver them). */
    public static BiConsumer<ServerPlayer, Object> packetSink = (player, packet) -> {};
    /** Receives the reason when a player is disconnected. */
    public static BiConsumer<ServerPlayer, Component> disconnectSink = (player, reason) -> {};

    public ServerPlayer player;
    private boolean disconnected;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    /** Round-trip time to the client in milliseconds; the loopback has none. */
    /** Round-trip time to the client in milliseconds; the loopback has none. */
    public int latency() { return 0; }

    public void send(Object packet) { if (!disconnected) packetSink.accept(player, packet); }

    public void disconnect(Component reason) {
        if (disconnected) return;
        disconnected = true;
        disconnectSink.accept(player, reason);
        player.server.getPlayerList().remove(player);
    }

    public boolean isDisconnected() { return disconnected; }
    /**
     * Always this loopback address. The host gives the client's real address.
     */
    public SocketAddress getRemoteAddress() { return new InetSocketAddress("127.0.0.1", 25565); }
}
