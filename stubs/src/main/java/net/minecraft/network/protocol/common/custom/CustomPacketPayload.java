// Stand-in for the host's CustomPacketPayload: only the members the mod calls, written from those callers.
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
}
