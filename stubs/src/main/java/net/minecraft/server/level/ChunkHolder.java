// Stand-in for the host's ChunkHolder: only the members the mod calls, written from those callers.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ChunkHolder {
    private final ServerLevel level;
    private final ChunkPos pos;

    public ChunkHolder(ServerLevel level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos getPos() { return pos; }
    /**
     * Always gives a chunk and loads it through the level if needed. The host's version gives null
     * when no chunk is ready to send.
     */
    public LevelChunk getChunkToSend() { return level.getChunk(pos.x, pos.z); }
}
