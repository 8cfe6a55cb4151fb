package syvilor.entity.ai;

import syvilor.entity.ScavEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Picks tactical cover positions that:
 * - break line-of-sight to the threat (hard constraint)
 * - maximize distance from the threat (soft preference)
 * - offer multiple escape routes (soft preference)
 * - are hard to flank from off-axis angles (soft preference)
 */
public final class ScavCoverEvaluator {

    private static final double DISTANCE_WEIGHT = 1.0;
    private static final double ESCAPE_ROUTE_WEIGHT = 3.0;
    private static final double FLANK_RISK_WEIGHT = 4.0;

    // Angles (degrees) relative to the candidate->threat axis to check for flank exposure
    private static final double[] FLANK_CHECK_ANGLES_DEG = { -30.0, 30.0 };
    private static final double FLANK_CHECK_RADIUS = 4.0;

    private ScavCoverEvaluator() {}

    /**
     * @param allowFallback if true, returns the farthest sampled position if no proper cover is found.
     */
    @Nullable
    public static Vec3 findBestCover(
            ScavEntity scav,
            Vec3 threat,
            int searchRadius,
            int searchAttempts,
            int searchVerticalRange,
            boolean allowFallback) {

        // The threat's eye is placed a fixed 1.6 blocks above the given position, whatever is
        // actually standing there.
        Vec3 threatEye = threat.add(0.0, 1.6, 0.0);
        Vec3 bestCover = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        Vec3 bestFallback = null;
        double bestFallbackDistSq = -1.0;

        for (int i = 0; i < searchAttempts; i++) {
            // A null sample is skipped. With searchAttempts of 0 or less, or with every sample
            // null, the result is null even when allowFallback is set.
            Vec3 candidate = DefaultRandomPos.getPosAway(scav, searchRadius, searchVerticalRange, threat);
            if (candidate == null) continue;

            double distSq = candidate.distanceToSqr(threat);
            // The fallback is tracked before the sight check, so it may be a spot the threat can
            // still see.
            if (allowFallback && distSq > bestFallbackDistSq) {
                bestFallbackDistSq = distSq;
                bestFallback = candidate;
            }

            Vec3 candidateEye = candidate.add(0.0, scav.getEyeHeight(), 0.0);
            // Line-of-sight is a hard filter. Visible spots are never scored.
            if (!blocksLineOfSight(scav, threatEye, candidateEye)) continue;

            double score = score(scav, threat, candidate, distSq);
            if (score > bestScore) {
                bestScore = score;
                bestCover = candidate;
            }
        }

        return bestCover != null ? bestCover : (allowFallback ? bestFallback : null);
    }

    private static double score(ScavEntity scav, Vec3 threat, Vec3 candidate, double distSq) {
        double distanceTerm = Math.sqrt(distSq);
        double escapeRoutes = countEscapeRoutes(scav, candidate);
        double flankBlocked = countFlankAnglesBlocked(scav, threat, candidate);

        // Example: 10 blocks away, 4 open sides and both flank angles blocked gives 10 + 12 + 8 =
        // 30. Each open side is worth 3 blocks of distance, and each blocked angle is worth 4.
        return distanceTerm * DISTANCE_WEIGHT
                + escapeRoutes * ESCAPE_ROUTE_WEIGHT
                + flankBlocked * FLANK_RISK_WEIGHT;
    }

    /** Counts open horizontal neighbors - more escape routes = better cover. */
    private static int countEscapeRoutes(ScavEntity scav, Vec3 candidate) {
        BlockPos base = BlockPos.containing(candidate);
        int open = 0;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos neighbor = base.relative(dir);
            BlockState state = scav.level().getBlockState(neighbor);
            // Only the four neighbours at the candidate's own block level are checked. Any shape
            // other than a full collision block counts as open.
            if (!state.isCollisionShapeFullBlock(scav.level(), neighbor)) {
                open++;
            }
        }
        return open;
    }

    /**
     * Checks whether threat->candidate line-of-sight would be broken if the threat
     * were shifted off-axis at +/- FLANK_CHECK_ANGLES_DEG. A result of 0 means the
     * threat has a clean shot from both checked angles - the worst case.
     */
    private static int countFlankAnglesBlocked(ScavEntity scav, Vec3 threat, Vec3 candidate) {
        Vec3 candidateEye = candidate.add(0.0, scav.getEyeHeight(), 0.0);
        int blocked = 0;
        for (double angleDeg : FLANK_CHECK_ANGLES_DEG) {
            Vec3 altThreatPos = rotateAroundCandidate(candidate, threat, angleDeg, FLANK_CHECK_RADIUS);
            Vec3 altThreatEye = altThreatPos.add(0.0, 1.6, 0.0);
            if (blocksLineOfSight(scav, altThreatEye, candidateEye)) {
                blocked++;
            }
        }
        return blocked;
    }

    /** Rotates the threat position around the candidate on the XZ plane. */
    private static Vec3 rotateAroundCandidate(Vec3 candidate, Vec3 threat, double degrees, double radius) {
        double dx = threat.x - candidate.x;
        double dz = threat.z - candidate.z;
        double len = Math.sqrt(dx * dx + dz * dz);
        // When the threat is straight above or below, there is no horizontal axis. Both flank
        // checks then repeat the direct line.
        if (len < 1.0E-6) return threat;

        // Normalize to find unit direction, then rotate by the given angle
        double dirX = dx / len;
        double dirZ = dz / len;
        double rad = Math.toRadians(degrees);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        double rotX = dirX * cos - dirZ * sin;
        double rotZ = dirX * sin + dirZ * cos;

        // The shifted threat sits FLANK_CHECK_RADIUS (4) blocks from the candidate, not at the
        // real threat's distance, and keeps the threat's Y.
        return new Vec3(candidate.x + rotX * radius, threat.y, candidate.z + rotZ * radius);
    }

    private static boolean blocksLineOfSight(ScavEntity scav, Vec3 from, Vec3 to) {
        ClipContext clip = new ClipContext(
                from,
                to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                scav);
        // Any block collider hit counts as blocking, and fluids are ignored.
        return scav.level().clip(clip).getType() != HitResult.Type.MISS;
    }
}
