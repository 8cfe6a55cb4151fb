// Stand-in for the host's KeyboardInput: only the members the mod calls, written from those callers.
package net.minecraft.client.player;

public class KeyboardInput {
}
