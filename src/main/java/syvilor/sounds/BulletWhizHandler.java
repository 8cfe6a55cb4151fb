package syvilor.sounds;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Plays a "whiz" sound for players whose head is within a short radius of a
 * fired ballistic tracer.
 *
 * <p>Structure mirrors {@link GunshotSoundHandler}:
 * - Doesn't play to the shooter or the entity that took the hit (they hear
 *   the gunshot / impact, not the flyby on top of it).
 * - No delayed-queue — the whiz is close-range, so it is sent immediately.
 */
public final class BulletWhizHandler {

    /** Max distance from the segment considered "near enough to hear". */
    private static final double WHIZ_DISTANCE = 3.0;
    private static final float BASE_VOLUME = 1.0f;
    private static final float BASE_PITCH = 1.0f;
    /** Small per-pass pitch jitter so repeated passes don't sound identical. */
    private static final float PITCH_JITTER = 0.08f;

    private BulletWhizHandler() {}

    /**
     * @param level          server level
     * @param muzzlePos      eye position where the shooter fired from
     * @param segEnd         tracer endpoint (hit pos or range-capped max)
     * @param shooterToExclude shooter to skip — they hear the gunshot instead
     * @param hitEntity       optional entity already taking the bullet impact — don't double-whiz
     */
    public static void checkFlybys(ServerLevel level,
                                   Vec3 muzzlePos,
                                   Vec3 segEnd,
                                   @Nullable Entity shooterToExclude,
                                   @Nullable Entity hitEntity) {
        // Scan a generous AABB around the segment so we only iterate nearby
        // players, not the whole server.
        AABB scanBox = new AABB(muzzlePos, segEnd).inflate(4.0);
        // The box is the segment's bounds grown by 4 blocks on every side. That covers every point
        // within WHIZ_DISTANCE (3) of the segment, so the distance test below is the real filter.
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, scanBox)) {
            if (player == shooterToExclude) continue;
            if (player == hitEntity) continue; // they're already hearing the impact thud
            if (!player.isAlive()) continue;

            Vec3 eyePos = player.getEyePosition();
            Vec3 closest = closestPointOnSegment(muzzlePos, segEnd, eyePos);
            double dist = closest.distanceTo(eyePos);
            if (dist > WHIZ_DISTANCE) continue;

            // Volume falls linearly from full at the segment to half at WHIZ_DISTANCE. For
            // example, dist 1.5 gives 0.75.
            float volume = BASE_VOLUME * (1.0f - (float) (dist / WHIZ_DISTANCE) * 0.5f);

            var va = PositionalAudio.computeVerticalAudio(closest, eyePos);
            volume *= va.volumeMultiplier();

            // The jitter is uniform within ±PITCH_JITTER, so pitch spans 0.92..1.08 before the
            // vertical delta is added.
            float pitch = BASE_PITCH + va.pitchDelta() +
                (player.getRandom().nextFloat() - 0.5f) * 2f * PITCH_JITTER;
            // The whiz is placed at the nearest point of the tracer rather than the muzzle, so it
            // is heard passing the listener.
            PositionalAudio.sendSound(player, closest, ModSounds.BULLET_WHIZ.get(),
                SoundSource.PLAYERS, volume, pitch);
        }
    }

    /** Closest point on the segment {@code a → b} to point {@code p}. */
    private static Vec3 closestPointOnSegment(Vec3 a, Vec3 b, Vec3 p) {
        Vec3 ab = b.subtract(a);
        double lenSq = ab.lengthSqr();
        // A zero-length segment would divide by zero below, so the muzzle counts as the closest
        // point.
        if (lenSq < 1e-8) return a;
        // Clamping t to [0, 1] keeps the point on the segment itself. A listener behind the muzzle
        // gets t = 0, the muzzle.
        double t = Math.max(0.0, Math.min(1.0, p.subtract(a).dot(ab) / lenSq));
        return a.add(ab.scale(t));
    }
}
