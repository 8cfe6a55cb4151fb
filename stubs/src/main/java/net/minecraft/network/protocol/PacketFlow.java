// Stand-in for the host's PacketFlow: only the members the mod calls, written from those callers.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND, CLIENTBOUND;

    public boolean isClientbound() { return this == CLIENTBOUND; }
    public boolean isServerbound() { return this == SERVERBOUND; }
}
