// Stand-in for the host's AbstractClientPlayer: only the members the mod calls, written from those callers.
package net.minecraft.client.player;

public class AbstractClientPlayer {
}
