// Stand-in for the host's ServerChunkCache: only the members the mod calls, written from those callers.
package net.minecraft.server.level;

public class ServerChunkCache {
    public final ChunkMap chunkMap;
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
    }

    public ServerLevel getLevel() { return level; }
}
