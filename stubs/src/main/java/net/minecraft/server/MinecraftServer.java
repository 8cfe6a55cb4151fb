// Stand-in for the host's MinecraftServer: only the members the mod calls, written from those callers.
package net.minecraft.server;

public class MinecraftServer {
}
