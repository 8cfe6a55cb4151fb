// Stand-in for the host's ServerChunkCache: only the members the mod calls, written from those callers.
package net.minecraft.server.level;

public class ServerChunkCache {
}
