// Stand-in for the host's ClientPacketListener: records packets the client sends.
package net.minecraft.client.multiplayer;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ClientPacketListener {
    private final List<Object> sent = new ArrayList<>();
    /** Optional sink the loader sets to deliver sent packets to a server side. */
    public Consumer<Object> sink;

    public void send(Object packet) {
        sent.add(packet);
        if (sink != null) sink.accept(packet);
    }
    public List<Object> getSent() { return sent; }
    /**
     * Always a fixed, unresolved localhost address; the game returns the connection's real remote
     * address.
     */
    public SocketAddress getRemoteAddress() { return InetSocketAddress.createUnresolved("localhost", 25565); }
}
