package syvilor.sounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Simulates sound propagation as reflected energy bouncing off
 * solid surfaces toward the listener.
 *
 * Returns a propagation result containing:
 *  - transmission (0.0-1.0): how much sound energy reaches the listener
 *  - mode: DIRECT (clear line), REFLECTED (bounced), or MIXED (both)
 *
 * Limitations: a single reflection off the first surface hit, energy
 * attenuates at the bounce, muffles through surfaces via occlusion system.
 */
public final class AudioPropagation {

    private AudioPropagation() {}

    /** Maximum reflection depth. */
    private static final int MAX_REFLECTIONS = 2;

    /** Energy retained per reflection bounce (fraction of incoming energy). */
    private static final float REFLECTION_VOLUME_FRACTION = 0.35f;

    /** Minimum distance for a valid reflection (meters). */
    private static final double MIN_REFLECTION_DISTANCE = 2.0;

    /** Maximum distance for a valid reflection (meters). */
    private static final double MAX_REFLECTION_DISTANCE = 40.0;

    /** Weight for direct ray contribution. */
    private static final float DIRECT_WEIGHT = 0.65f;

    /** Weight for reflected ray contribution. */
    private static final float REFLECTED_WEIGHT = 0.35f;

    public enum PropagationMode {
        DIRECT,      // clear line-of-sight path exists
        REFLECTED,   // only reflected paths
        MIXED        // both direct and reflected energy
    }

    public record PropagationResult(float transmission, PropagationMode mode) {}

    /**
     * Full sound propagation simulation. Returns transmission and
     * propagation mode between source and listener.
     */
    public static PropagationResult computePropagation(ServerLevel level,
                                                        Vec3 source, Vec3 listenerPos) {
        return computePropagation(level, source, listenerPos, false);
    }

    /**
     * Full sound propagation with optional cover requirement for occlusion.
     * With {@code requireCover=true}, blocking blocks only register
     * energy loss when covered propagation is satisfied
     * (overhead block on source or listener, or above the wall). Otherwise
     * they are treated as unobstructed — matching the open-air soft shadow rule.
     */
    public static PropagationResult computePropagation(ServerLevel level,
                                                        Vec3 source, Vec3 listenerPos,
                                                        boolean requireCover) {
        // Direct transmission via AudioOcclusion
        float directTransmission = AudioOcclusion.getOcclusionFactor(level, source, listenerPos, requireCover);

        // If direct line is very clear, use it
        if (directTransmission > 0.8f) {
            // Above 0.8, the reflection trace is skipped entirely and the occlusion value is
            // returned as-is.
            return new PropagationResult(directTransmission, PropagationMode.DIRECT);
        }

        // Try one reflection path, then combine direct + reflected energy
        float reflectedTransmission = 0.0f;
        // At most one reflection is traced, so this is only ever 0 or 1.
        int reflectionsFound = 0;

        Vec3 listenerEye = listenerPos.add(0, 1.5, 0);
        Vec3 dir = listenerEye.subtract(source).normalize();
        double totalDist = source.distanceTo(listenerEye);

        // Paths of 1 m or less get no reflection attempt.
        if (totalDist > 1.0) {
            // Find first solid surface hit on the direct path
            BlockHitResult hit = traceFirstSolid(level, source, listenerEye);
            // Ignores hits within 0.1 m of the source and hits in the last 10% of the path.
            if (hit != null && hit.distance() > 0.1 && hit.distance() < totalDist * 0.9) {
                // Compute reflection path
                Vec3 reflectOrigin = hit.pos().subtract(dir.scale(0.5));
                // hit.pos() is the sample point, which lies inside the hit block. The reflected ray
                // therefore starts one trace step back, at the previous sample outside that block.
                Vec3 reflectDir = reflectVector(dir, hit.normal());
                // Reflected ray length is min(1.2 × path, 40). A 20 m path gives 24 m, and a 50 m
                // path gives 40 m. getOcclusionFactor aims 1.5 above this target.
                Vec3 reflectTarget = reflectOrigin.add(reflectDir.scale(Math.min(totalDist * 1.2, MAX_REFLECTION_DISTANCE)));

                float reflectTransmission = AudioOcclusion.getOcclusionFactor(
                    level, reflectOrigin, reflectTarget, requireCover);

                // Account for energy lost at the reflection point
                float reflectivity = surfaceReflectivity(hit.state());
                // A clear stone bounce gives 1.0 × 0.7 × 0.35 = 0.245.
                float reflectedContribution = reflectTransmission * reflectivity * REFLECTION_VOLUME_FRACTION;

                // Contributions of 1% or less count as no reflection.
                if (reflectedContribution > 0.01f) {
                    reflectedTransmission = Math.max(reflectedTransmission, reflectedContribution);
                    reflectionsFound++;
                }
            }
        }

        if (reflectionsFound == 0) {
            // With no reflection, the direct value is kept. The mode only records whether it
            // exceeded 0.4.
            return new PropagationResult(directTransmission,
                directTransmission > 0.4f ? PropagationMode.DIRECT : PropagationMode.REFLECTED);
        }

        // Combine direct and reflected energy
        float combined = Math.max(directTransmission,
            DIRECT_WEIGHT * directTransmission + REFLECTED_WEIGHT * reflectedTransmission);
        // MIXED needs both paths to carry energy. Otherwise the bounce is taken as the main path.
        PropagationMode mode = (directTransmission > 0.3f && reflectedTransmission > 0.05f)
            ? PropagationMode.MIXED
            : PropagationMode.REFLECTED;

        return new PropagationResult(Math.max(0.0f, Math.min(1.0f, combined)), mode);
    }

    /** Compact hit result for reflection path finding. */
    private record BlockHitResult(Vec3 pos, Vec3 normal, BlockState state, double distance) {}

    /** Traces the ray and returns the first solid block hit. */
    private static BlockHitResult traceFirstSolid(ServerLevel level, Vec3 from, Vec3 to) {
        double totalDist = from.distanceTo(to);
        if (totalDist < 0.01) return null;
        Vec3 step = to.subtract(from).normalize().scale(0.5);
        int maxSteps = Math.max(1, (int) Math.ceil(totalDist / 0.5));
        Vec3 current = from;

        for (int i = 0; i < maxSteps; i++) {
            BlockPos pos = BlockPos.containing(current);
            BlockState state = level.getBlockState(pos);

            if (!state.isAir() && AudioOcclusion.isSolid(state, level, pos)) {
                // The normal points from the hit point toward the block centre, along the axis
                // where they differ most. reflectVector gives the same result for either sign.
                Vec3 normal = estimateHitNormal(level, pos, current);
                return new BlockHitResult(current, normal, state, current.distanceTo(from));
            }

            current = current.add(step);
            if (current.distanceTo(from) > totalDist) break;
        }
        return null;
    }

    /** Estimates the surface normal as the dominant axis from the hit point to the block center. */
    private static Vec3 estimateHitNormal(ServerLevel level, BlockPos pos, Vec3 hitPoint) {
        // Block center
        Vec3 center = new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        Vec3 toCenter = center.subtract(hitPoint).normalize();

        // Pick axis dominant direction
        double ax = Math.abs(toCenter.x), ay = Math.abs(toCenter.y), az = Math.abs(toCenter.z);
        // Ties fall through to the later axes, ending on z.
        if (ax > ay && ax > az) return new Vec3(Math.signum(toCenter.x), 0, 0);
        if (ay > ax && ay > az) return new Vec3(0, Math.signum(toCenter.y), 0);
        return new Vec3(0, 0, Math.signum(toCenter.z));
    }

    /** Reflects a direction vector off a surface normal. */
    private static Vec3 reflectVector(Vec3 dir, Vec3 normal) {
        double dot = dir.dot(normal);
        // Uses r = d − 2(d·n)n with a unit or zero n. A zero normal leaves the direction
        // unchanged.
        return dir.subtract(normal.scale(2.0 * dot));
    }

    /** Estimates how much sound energy a block surface reflects. */
    private static float surfaceReflectivity(BlockState state) {
        if (state.is(BlockTags.STONE_BRICKS) || state.is(BlockTags.BASE_STONE_OVERWORLD)
            || state.is(BlockTags.BASE_STONE_NETHER)) return 0.7f;
        if (state.is(BlockTags.PLANKS) || state.is(BlockTags.LOGS)) return 0.35f;
        if (state.is(net.minecraft.world.level.block.Blocks.GLASS)) return 0.85f;
        if (state.is(BlockTags.IRON_ORES) || state.is(BlockTags.COPPER_ORES)
            || state.is(BlockTags.REDSTONE_ORES)) return 0.75f;
        if (state.is(BlockTags.WOOL)) return 0.15f;
        if (state.is(BlockTags.LEAVES)) return 0.1f;
        // Blocks with no case reflect 0.4.
        return 0.4f;
    }
}
