// Stand-in for the host's PacketDistributor: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.network;

public class PacketDistributor {
}
