package syvilor.sounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Detects openings (portals) in walls that sound can pass through.
 *
 * When sound is blocked by a solid wall, this class scans the
 * blocks around the hit point for doors, windows, holes, and fence gates
 * that create a line-of-sound path. It computes how much sound energy
 * can transmit through each opening based on its type and its distance
 * from the source.
 *
 * Uses the Minecraft BlockTags system to identify portal-type blocks.
 */
public final class AudioPortal {

    private AudioPortal() {}

    /** Maximum radius to scan for openings around the entry/exit point. */
    private static final double PORTAL_SCAN_RADIUS = 1.5;

    /** Minimum portal transmission to consider it a valid opening. */
    private static final double MIN_OPENING_FRACTION = 0.1;

    /** Maximum portal transmission (fully open door/threshold). */
    private static final double MAX_OPENING_FRACTION = 1.0;

    /** Door: lets through some sound with dampening. */
    private static final float DOOR_TRANSMISSION = 0.4f;

    /** Window / glass pane: lets through sound but muffled. */
    private static final float WINDOW_TRANSMISSION = 0.5f;

    /** Fence: faint but allows through. */
    private static final float FENCE_TRANSMISSION = 0.3f;

    /** Cracked hole or open void: good transmission. */
    private static final float HOLE_TRANSMISSION = 0.6f;

    /**
     * Scans around the hit point of the first solid block to find the
     * best portal (opening) through the wall. Returns the maximum
     * portal transmission found among the blocks adjacent to the hit block.
     */
    public static float computePortalTransmission(ServerLevel level,
                                                  Vec3 source, Vec3 listenerPos) {
        // Same 1.5 eye offset as AudioOcclusion, so both trace the same line.
        Vec3 listenerEye = listenerPos.add(0, 1.5, 0);
        Vec3 dir = listenerEye.subtract(source).normalize();
        double totalDist = source.distanceTo(listenerEye);

        // Under 1 m, no wall can sit between the two points in a way that matters, so full
        // transmission is returned.
        if (totalDist < 1.0) return 1.0f; // very close, direct transmission

        // Trace the ray to find the first solid block
        BlockPos hitPos = findFirstSolidBlock(level, source, listenerEye);
        // 1.0 here becomes 0.7 of the distance volume after the scaling in AudioDetection.
        if (hitPos == null) return 1.0f; // unobstructed line of sight

        // Measured to the hit block's centre, not to the point where the ray entered it.
        double hitDist = source.distanceTo(
            new Vec3(hitPos.getX() + 0.5, hitPos.getY() + 0.5, hitPos.getZ() + 0.5));
        // A wall centred in the last 10% of the path is ignored. On a 10 m path, that means beyond
        // 9 m.
        if (hitDist > totalDist * 0.9) return 1.0f; // nearly at listener

        // Scan the wall's surface for openings
        return scanForOpenings(level, hitPos, dir, source, listenerEye);
    }

    /** Traces the first solid block along the ray. */
    private static BlockPos findFirstSolidBlock(ServerLevel level, Vec3 from, Vec3 to) {
        double totalDist = from.distanceTo(to);
        if (totalDist < 0.01) return null;
        Vec3 step = to.subtract(from).normalize().scale(0.5);
        int maxSteps = Math.max(1, (int) Math.ceil(totalDist / 0.5));
        Vec3 current = from;

        for (int i = 0; i < maxSteps; i++) {
            BlockPos pos = BlockPos.containing(current);
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && AudioOcclusion.isSolid(state, level, pos)) {
                return pos;
            }
            current = current.add(step);
            if (current.distanceTo(from) > totalDist) break;
        }
        return null;
    }

    /** Scans the wall face for openings (doors, windows, gaps). Returns best transmission. */
    private static float scanForOpenings(ServerLevel level, BlockPos hitPos,
                                          Vec3 dir, Vec3 from, Vec3 to) {
        float bestTransmission = 0.0f;
        double ax = Math.abs(dir.x), ay = Math.abs(dir.y), az = Math.abs(dir.z);
        int axis = (ax >= ay && ax >= az) ? 0 : (ay >= az ? 1 : 2);

        // Check adjacent positions on the wall face
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    if ((axis == 0 ? dx : axis == 1 ? dy : dz) != 0) continue;
                    BlockPos checkPos = hitPos.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(checkPos);
                    if (isPortal(state)) {
                        float transmission = calculateOpeningTransmission(
                            level, checkPos, state, from, to);
                        bestTransmission = Math.max(bestTransmission, transmission);
                    }
                }
            }
        }

        return Math.min(1.0f, bestTransmission);
    }

    /** Returns true if this block state is a sound portal (opening). */
    private static boolean isPortal(BlockState state) {
        // Air is tested first so it never reaches the tag checks. It is scored as
        // HOLE_TRANSMISSION.
        if (state.isAir()) return true; // gap in wall

        Block block = state.getBlock();

        // Doors
        if (state.is(BlockTags.DOORS)) return true;

        // Fence gates
        if (state.is(BlockTags.FENCE_GATES)) return true;

        // Trapdoors
        if (state.is(BlockTags.TRAPDOORS)) return true;

        // Glass panes / glass blocks
        if (block == Blocks.GLASS || block == Blocks.GLASS_PANE) return true;

        // Fences (block sound partially)
        if (state.is(BlockTags.FENCES) && !state.is(BlockTags.WALLS)) return true;

        // Leaves
        if (state.is(BlockTags.LEAVES)) return true;

        return false;
    }

    /**
     * Estimates how much sound energy transmits through a portal block
     * based on its type and its distance from the source.
     */
    private static float calculateOpeningTransmission(ServerLevel level,
                                                       BlockPos portalPos, BlockState state,
                                                       Vec3 from, Vec3 to) {
        float baseTransmission;

        // Order matches isPortal. Leaves score 0.7, the highest base value.
        if (state.isAir()) {
            baseTransmission = HOLE_TRANSMISSION;
        } else if (state.is(BlockTags.DOORS)) {
            baseTransmission = DOOR_TRANSMISSION;
        } else if (state.is(BlockTags.FENCE_GATES) || state.is(BlockTags.TRAPDOORS)) {
            baseTransmission = FENCE_TRANSMISSION;
        } else if (state.is(BlockTags.FENCES) && !state.is(BlockTags.WALLS)) {
            baseTransmission = FENCE_TRANSMISSION;
        } else if (state.is(BlockTags.LEAVES)) {
            baseTransmission = WINDOW_TRANSMISSION + 0.2f;
        } else if (state.is(Blocks.GLASS) || state.is(Blocks.GLASS_PANE)) {
            baseTransmission = WINDOW_TRANSMISSION;
        } else {
            baseTransmission = 0.2f;
        }

        // Weight by distance of the portal from the source (closer portals = more transmission)
        Vec3 portalCenter = new Vec3(portalPos.getX() + 0.5, portalPos.getY() + 0.5, portalPos.getZ() + 0.5);
        // Distance is taken from the source, not the listener. Portals over 8 m from the source
        // contribute nothing.
        double distFromPortal = from.distanceTo(portalCenter);
        double maxEffectDist = 8.0;
        if (distFromPortal > maxEffectDist) return 0.0f;
        float distanceFalloff = (float) (1.0 - (distFromPortal / maxEffectDist));
        // A hole whose centre is 4 m from the source gives (1 - 0.5)² = 0.25, so 0.6 × 0.25 =
        // 0.15. AudioDetection then scales that by 0.7 to 0.105, times the distance volume.
        distanceFalloff *= distanceFalloff; // quadratic falloff

        return baseTransmission * distanceFalloff;
    }
}
