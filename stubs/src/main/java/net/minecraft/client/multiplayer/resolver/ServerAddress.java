// Stand-in for the host's ServerAddress: only the members the mod calls, written from those callers.
package net.minecraft.client.multiplayer.resolver;

public class ServerAddress {
}
