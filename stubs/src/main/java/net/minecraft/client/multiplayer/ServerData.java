// Stand-in for the host's ServerData: only the members the mod calls, written from those callers.
package net.minecraft.client.multiplayer;

public class ServerData {
}
