// Stand-in for the host's Minecraft: only the members the mod calls, written from those callers.
package net.minecraft.client;

public class Minecraft {
}
