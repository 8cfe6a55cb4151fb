package syvilor.sounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Classifies the acoustic environment around a listener based on
 * the blocks above it.
 *
 * Simulates different room acoustics (cave, small room, large hall,
 * outdoor) by sampling blocks above the listener position. The
 * classification affects:
 *   - Sound attenuation (louder in enclosed spaces)
 *   - Slight pitch modification
 *
 * Reverb classification by scanning the column of blocks immediately
 * above the listener.
 */
public final class AudioReverb {

    private AudioReverb() {}

    /** Number of blocks above the listener to scan for ceiling/cave detection. */
    private static final int CEILING_SCAN_HEIGHT = 6;

    /** Minimum solid blocks above to be considered "indoors". */
    private static final int INDOORS_SOLID_THRESHOLD = 2;

    /** High ceiling (large space). */
    private static final int LARGE_HALL_CEILING_BLOCKS = 4;

    /** Cave-like: many blocks, enclosed. */
    private static final int CAVE_SOLID_STREAK = 4;

    public record ReverbProfile(float pitchDip, float volumeBoost, double delayBlocks) {
    }

    /**
     * Preset acoustic profiles for hearing environment.
     */
    private static final ReverbProfile OUTDOOR = new ReverbProfile(0.0f, 1.0f, 0.0);
    /**
     * volumeBoost multiplies audibility directly. A cave adds 18% before AudioDetection clamps to
     * 1.
     */
    private static final ReverbProfile SMALL_ROOM = new ReverbProfile(-0.015f, 1.08f, 1.0);
    private static final ReverbProfile LARGE_HALL = new ReverbProfile(-0.03f, 1.12f, 2.0);
    private static final ReverbProfile CAVE = new ReverbProfile(-0.05f, 1.18f, 3.0);

    /**
     * Returns the acoustic profile for the given listener position.
     * Samples blocks in a column above the listener to determine the
     * environment type.
     */
    public static ReverbProfile profileFor(ServerLevel level, Vec3 listenerPos) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        int solidCount = 0;
        int consecutiveSolid = 0;
        int maxConsecutiveSolid = 0;
        // Sentinel for "no solid block found yet"; world Y can be negative
        int firstSolidY = Integer.MIN_VALUE;
        // Uses floor rather than a cast so negative coordinates map to the right cell. For x =
        // -0.5, floor gives -1 where a cast gives 0.
        int feetX = (int) Math.floor(listenerPos.x);
        int feetZ = (int) Math.floor(listenerPos.z);
        int feetY = (int) Math.floor(listenerPos.y);

        // Scan the column above the listener
        for (int y = feetY + 1; y <= feetY + CEILING_SCAN_HEIGHT; y++) {
            pos.set(feetX, y, feetZ);
            BlockState state = level.getBlockState(pos);

            boolean solid = isSolidForReverb(state, level, pos);
            if (solid) {
                solidCount++;
                consecutiveSolid++;
                maxConsecutiveSolid = Math.max(maxConsecutiveSolid, consecutiveSolid);
                if (firstSolidY == Integer.MIN_VALUE) firstSolidY = y;
            } else {
                consecutiveSolid = 0;
            }
        }

        // One solid cell, such as a lone slab overhead, still counts as outdoors.
        boolean indoors = solidCount >= INDOORS_SOLID_THRESHOLD;
        if (!indoors) return OUTDOOR;

        // Feet at 64 with the first solid at 68 or higher means a large hall.
        boolean highCeiling = firstSolidY != Integer.MIN_VALUE && (firstSolidY - feetY) >= LARGE_HALL_CEILING_BLOCKS;
        boolean caveLike = maxConsecutiveSolid >= CAVE_SOLID_STREAK;

        // Cave is tested first. Four stacked solids win even when the ceiling is also high.
        if (caveLike) return CAVE;
        if (highCeiling) return LARGE_HALL;
        return SMALL_ROOM;
    }

    private static boolean isSolidForReverb(BlockState state, ServerLevel level, BlockPos pos) {
        // Uses the block state's own solidity, not AudioOcclusion.isSolid. A block can occlude
        // there yet not count here, or the reverse.
        return state.isSolid();
    }
}
