// Stand-in for the host's LocalPlayer: only the members the mod calls, written from those callers.
package net.minecraft.client.player;

public class LocalPlayer {
}
