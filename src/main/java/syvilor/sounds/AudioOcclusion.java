package syvilor.sounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Simulates sound occlusion by walking the voxel line between a source
 * and a listener, accumulating absorption and diffraction at each
 * solid block hit.
 *
 * Returns a transmission factor (0.0 = fully blocked, 1.0 = unobstructed)
 * combining surface absorption, material properties, and edge diffraction.
 *
 * Uses multiple ray samples with spatial offset to produce soft shadows
 * from area sources, and accounts for covered-surface propagation.
 */
public final class AudioOcclusion {

    private AudioOcclusion() {}

    /** Number of parallel ray samples for area-source soft shadows. */
    private static final int RAY_SAMPLES = 5;

    /** Lateral offset radius (meters) for parallel ray sampling. */
    private static final double RAY_SPREAD = 0.35;

    /** How far to step each voxel in traversal (meters). */
    private static final double RAY_STEP = 0.5;

    /** Fraction of sound energy absorbed by a block, per material. */
    private static final float STONE_ABSORPTION = 0.85f;
    private static final float CONCRETE_ABSORPTION = 0.9f;
    private static final float WOOD_ABSORPTION = 0.4f;
    private static final float GLASS_ABSORPTION = 0.3f;
    private static final float METAL_ABSORPTION = 0.8f;
    private static final float DIRT_ABSORPTION = 0.6f;
    private static final float LEAVES_ABSORPTION = 0.25f;
    private static final float WOOL_ABSORPTION = 0.5f;
    private static final float SAND_ABSORPTION = 0.55f;
    private static final float OBSIDIAN_ABSORPTION = 0.95f;
    private static final float FENCE_BARS_ABSORPTION = 0.45f;

    /** Edge diffraction: how much sound bends per detected gap. */
    private static final double DIFFRACTION_PER_GAP = 0.08;
    private static final double DIFFRACTION_CAP = 0.25;

    public static float getOcclusionFactor(ServerLevel level, Vec3 source, Vec3 listenerPos) {
        return getOcclusionFactor(level, source, listenerPos, false);
    }

    /**
     * Returns an occlusion factor in [0.0, 1.0].
     * 0.0 = fully blocked, 1.0 = unobstructed.
     * When {@code requireCover} is true (outdoor soft shadows),
     * a blocking block only registers energy loss when the source or listener
     * has overhead shelter, or the block above the hit block is solid.
     */
    public static float getOcclusionFactor(ServerLevel level, Vec3 source, Vec3 listenerPos,
                                           boolean requireCover) {
        // Rays aim 1.5 above the given position. AudioPortal and AudioPropagation use the same eye
        // offset, so their first-hit points line up with these rays.
        Vec3 listenerEye = listenerPos.add(0, 1.5, 0);
        Vec3 dir = listenerEye.subtract(source).normalize();

        float totalTransmission = 0.0f;
        for (int i = 0; i < RAY_SAMPLES; i++) {
            Vec3 sampleOrigin = offsetSampleOrigin(source, dir, i);
            float transmission = traceRay(level, sampleOrigin, listenerEye, requireCover);
            totalTransmission += transmission;
        }
        // Plain average of the samples. One fully blocked ray among four clear ones gives 0.8.
        return totalTransmission / RAY_SAMPLES;
    }

    private static Vec3 offsetSampleOrigin(Vec3 source, Vec3 dir, int index) {
        // Sample 0 is always the unshifted source. The others sit on a 0.35 m pattern around it.
        if (index == 0) return source;
        // Indices 1..4 give angles of 90°, 180°, 270° and 360°. Index 4 therefore has the same
        // offset as angle 0.
        double angle = (double) index / (RAY_SAMPLES - 1) * Math.PI * 2;
        double perpX = -dir.z, perpZ = dir.x;
        double offsetX = Math.cos(angle) * RAY_SPREAD;
        double offsetZ = Math.sin(angle) * RAY_SPREAD;
        // The offsets scale the perpendicular's x and z separately, and y is never shifted. For a
        // ray along +x, perp is (0, 1), so x stays put and z moves by +0.35, 0, -0.35 and 0.
        return new Vec3(
            source.x + perpX * offsetX,
            source.y,
            source.z + perpZ * offsetZ
        );
    }

    private static float traceRay(ServerLevel level, Vec3 from, Vec3 to,
                                  boolean requireCover) {
        double totalDist = from.distanceTo(to);
        // Coincident points count as unobstructed.
        if (totalDist < 0.01) return 1.0f;

        Vec3 step = to.subtract(from).normalize().scale(RAY_STEP);
        // Rounds up and never goes below 1 step. A 3.2 m ray takes 7 samples, and the start cell
        // is always tested.
        int steps = Math.max(1, (int) Math.ceil(totalDist / RAY_STEP));
        float transmission = 1.0f;
        Vec3 current = from;

        for (int i = 0; i < steps; i++) {
            // Stops once under 1%, since further blocks can barely change the result.
            if (transmission < 0.01f) break;

            BlockPos pos = BlockPos.containing(current);
            BlockState state = level.getBlockState(pos);

            // A block is charged again each time a 0.5 m sample lands inside it. Two samples in
            // stone leave 0.15 × 0.15 = 0.0225 before diffraction.
            if (!state.isAir() && isSolid(state, level, pos)) {
                if (requireCover && !isCoveredPropagation(level, from, to, pos)) {
                    // Open-air soft shadow: don't apply energy loss
                    current = current.add(step);
                    continue;
                }
                float absorption = blockSoundAbsorption(state);
                transmission *= (1.0f - absorption);

                // Edge diffraction: sound wraps around block edges
                float diffraction = calculateDiffraction(level, pos, step);
                // Diffraction is scaled by what the block lets through. Stone with both sides open
                // adds 0.16 × 0.15 = 0.024, giving 0.174 after one sample.
                transmission += diffraction * (1.0f - absorption);
            }

            current = current.add(step);
        }

        return Math.max(0.0f, Math.min(1.0f, transmission));
    }

    /**
     * Returns true when occlusion should apply: the source or listener has a
     * solid block 2 blocks above it (sheltered), or the block directly above
     * the wall is solid.
     */
    private static boolean isCoveredPropagation(ServerLevel level, Vec3 from, Vec3 to, BlockPos wallPos) {
        // For the listener end, 'to' is the eye point. Feet at y 64.0 put the eye in cell 65, so
        // cell 67 is the one checked.
        return hasOverheadBlock(level, from) || hasOverheadBlock(level, to)
            || isSolid(level.getBlockState(wallPos.above()), level, wallPos.above());
    }

    private static boolean hasOverheadBlock(ServerLevel level, Vec3 position) {
        BlockPos feet = BlockPos.containing(position);
        // Check the block 2 above the feet position
        BlockPos overhead = feet.above(2);
        return isSolid(level.getBlockState(overhead), level, overhead);
    }

    /**
     * Returns true if this block state occludes sound.
     * Includes fences, walls, leaves, stone, planks, logs, and all full cube collision shapes.
     */
    static boolean isSolid(BlockState state, ServerLevel level, BlockPos pos) {
        // Package-private because AudioPortal and AudioPropagation use the same test. Changing it
        // also moves the first-hit blocks those classes find.
        return state.is(BlockTags.FENCES)
            || state.is(BlockTags.WALLS)
            || state.is(BlockTags.LEAVES)
            || state.is(BlockTags.STONE_BRICKS)
            || state.is(BlockTags.BASE_STONE_OVERWORLD)
            || state.is(BlockTags.BASE_STONE_NETHER)
            || state.is(BlockTags.PLANKS)
            || state.is(BlockTags.LOGS)
            || state.isCollisionShapeFullBlock(level, pos);
    }

    private static float blockSoundAbsorption(BlockState state) {
        Block block = state.getBlock();
        // The first matching case wins. Fences, walls and any other full-collision block not
        // listed fall through to 0.5.
        if (state.is(BlockTags.STONE_BRICKS) || state.is(BlockTags.BASE_STONE_OVERWORLD)
            || state.is(BlockTags.BASE_STONE_NETHER)) return STONE_ABSORPTION;
        if (state.is(BlockTags.PLANKS) || state.is(BlockTags.LOGS)) return WOOD_ABSORPTION;
        if (state.is(BlockTags.IRON_ORES) || state.is(BlockTags.COPPER_ORES)
            || state.is(BlockTags.REDSTONE_ORES)) return METAL_ABSORPTION;
        if (state.is(net.minecraft.world.level.block.Blocks.OBSIDIAN)
            || state.is(net.minecraft.world.level.block.Blocks.CRYING_OBSIDIAN)) return OBSIDIAN_ABSORPTION;
        if (state.is(net.minecraft.world.level.block.Blocks.GLASS)) return GLASS_ABSORPTION;
        if (block == net.minecraft.world.level.block.Blocks.SAND
            || block == net.minecraft.world.level.block.Blocks.RED_SAND) return SAND_ABSORPTION;
        if (block == net.minecraft.world.level.block.Blocks.DIRT
            || block == net.minecraft.world.level.block.Blocks.COARSE_DIRT
            || block == net.minecraft.world.level.block.Blocks.ROOTED_DIRT) return DIRT_ABSORPTION;
        if (state.is(BlockTags.LEAVES)) return LEAVES_ABSORPTION;
        if (state.is(BlockTags.WOOL)) return WOOL_ABSORPTION;
        return 0.5f;
    }

    /**
     * Check for sound diffraction — if gaps exist around the hit point,
     * some sound wraps around block edges.
     */
    private static float calculateDiffraction(ServerLevel level, BlockPos hitPos, Vec3 rayDir) {
        double totalGapFactor = 0.0;

        // Check perpendicular directions for air gaps
        double perpX = -rayDir.z;
        double perpZ = rayDir.x;
        double len = Math.sqrt(perpX * perpX + perpZ * perpZ);
        if (len > 0.001) {
            perpX /= len;
            perpZ /= len;
            // Rounding picks the neighbour cell. A 45° ray rounds to (±1, ±1), so the diagonal
            // cells are the ones tested.
            int stepX = (int) Math.round(perpX);
            int stepZ = (int) Math.round(perpZ);

            if (isGap(level, hitPos.offset(stepX, 0, stepZ))) totalGapFactor += 1.0;
            if (isGap(level, hitPos.offset(-stepX, 0, -stepZ))) totalGapFactor += 1.0;
        }

        // Check above for gaps (vents / open ceilings)
        if (isGap(level, hitPos.above())) totalGapFactor += 0.5;
        // Check below
        if (isGap(level, hitPos.below())) totalGapFactor += 0.5;

        // Side gaps weigh 1.0 and vertical gaps 0.5. All four open gives 3.0 × 0.08 = 0.24, just
        // under the cap.
        return (float) Math.min(DIFFRACTION_CAP, totalGapFactor * DIFFRACTION_PER_GAP);
    }

    private static boolean isGap(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.isAir() || !isSolid(state, level, pos);
    }
}
