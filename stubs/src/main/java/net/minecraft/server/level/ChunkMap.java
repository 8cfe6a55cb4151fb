// Stand-in for the host's ChunkMap: lists a holder for every chunk the level has used.
// The mod reaches getChunks() by reflection (getDeclaredMethod("getChunks")), so its name and
// no-argument signature matter.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) { this.level = level; }

    protected Iterable<ChunkHolder> getChunks() {
        List<ChunkHolder> out = new ArrayList<>();
        // Builds new holders on every call, one for each chunk the level has ever touched, and
        // touched chunks are never dropped.
        for (ChunkPos pos : level.touchedChunks()) out.add(new ChunkHolder(level, pos));
        return out;
    }
}
