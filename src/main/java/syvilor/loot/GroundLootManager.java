package syvilor.loot;

import syvilor.entity.GroundLootEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GroundLootManager {

    private static final Logger LOGGER = LogManager.getLogger();

    private static final Set<String> SPAWNED_DIMENSIONS = new HashSet<>();

    /**
     * Spawns every unspawned GroundLootSpawn from RaidLootState.
     */
    public static void spawnLoot(ServerLevel level, RaidLootState state) {
        state.getDimKey();

        List<RaidLootState.GroundLootSpawn> unspawned = state.getUnspawnedGroundLoot();
        int spawned = 0;

        for (RaidLootState.GroundLootSpawn spawn : unspawned) {
            if (trySpawnOne(level, spawn, state)) spawned++;
        }

    }

    /**
     * Chunk-specific spawn.
     * Only spawns ground loot whose position falls inside the given chunk.
     */
    public static void spawnLootForChunk(ServerLevel level,
                                         RaidLootState state,
                                         LevelChunk chunk) {
        // Chunk bounding box in block coordinates
        int chunkMinX = chunk.getPos().getMinBlockX();
        // Chunk block bounds are inclusive: chunk x=2 covers blocks 32 to 47.
        int chunkMinZ = chunk.getPos().getMinBlockZ();
        int chunkMaxX = chunk.getPos().getMaxBlockX();
        int chunkMaxZ = chunk.getPos().getMaxBlockZ();

        List<RaidLootState.GroundLootSpawn> unspawned = state.getUnspawnedGroundLoot();
        int spawned = 0;

        for (RaidLootState.GroundLootSpawn spawn : unspawned) {
            int x = spawn.pos().getX();
            int z = spawn.pos().getZ();

            // Only X and Z are compared, so a spawn at any height inside the chunk column
            // qualifies.
            if (x < chunkMinX || x > chunkMaxX || z < chunkMinZ || z > chunkMaxZ) continue;

            if (trySpawnOne(level, spawn, state)) spawned++;
        }

    }

    // =========================================================================
    //  Internal
    // =========================================================================

    /**
     * Attempts to spawn one ground loot entity.
     * Skips if an item already exists within 0.5 blocks.
     */
    private static boolean trySpawnOne(ServerLevel level,
                                       RaidLootState.GroundLootSpawn spawn,
                                       RaidLootState state) {
        // On any exception the position is logged and left unmarked in state.
        try {
            // Candidate entity; its bounding box is also used for the overlap check
            GroundLootEntity probe = new GroundLootEntity(
                    level,
                    spawn.pos().getX() + 0.5,
                    spawn.pos().getY() + 0.1,
                    spawn.pos().getZ() + 0.5,
                    spawn.stack()
            );

            // Already exists nearby?
            List<GroundLootEntity> nearby = level.getEntitiesOfClass(
                    GroundLootEntity.class,
                    probe.getBoundingBox().inflate(0.5)
            );
            // The inflated box only pre-filters; the exact test is the distance check below.
            for (GroundLootEntity e : nearby) {
                // A squared distance under 0.25 means closer than 0.5 blocks.
                if (e.position().distanceToSqr(probe.position()) < 0.25) {
                    // The spot counts as used even though nothing new was added, and the call
                    // returns false.
                    state.markGroundLootSpawned(spawn.pos()); // mark slot as used
                    return false;
                }
            }

            // Safe to add
            level.addFreshEntity(probe);
            // Marked only after addFreshEntity has been called.
            state.markGroundLootSpawned(spawn.pos());
            return true;

        } catch (Exception e) {
            LOGGER.warn("[GroundLoot] Could not spawn ground loot at {}: {}",
                    spawn.pos(), e.getMessage());
            return false;
        }
    }

    /** Removes the entries recorded for the given dimension. */
    public static void resetForDimension(String dimensionKey) {
        // The trailing colon limits the match to keys under this dimension: "factory" removes
        // "factory:…" but not "factory_1:…" or "factory" itself.
        SPAWNED_DIMENSIONS.removeIf(k -> k.startsWith(dimensionKey + ":"));
    }
}
