package syvilor.sounds;

import syvilor.attachments.ModAttachments;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Shared infrastructure for audio-channel-occlusion and spatialisation.
 * Provides:
 *
 * <ul>
 *   <li>Hard distance ceiling — the caller passes the max audible
 *       distance per sound.</li>
 *   <li>Contusion dampening (concussion stacks muffle all audio).</li>
 *   <li>Player-relative pan exaggeration via a fractional-power trick.</li>
 * </ul>
 */
public class PositionalAudio {

    /**
     * Fractional power applied to the lateral pan component. Values below
     * 1.0 push sources toward the sides; the sign is preserved.
     */
    private static final double DEFAULT_PAN_SHARPNESS = 0.55;

    /** Headroom multiplier applied to the safe-minimum volume floor. */
    private static final float DEFAULT_HEADROOM = 1.15f;

    /** Extra loudness multiplier at point-blank range, fading out with distance. */
    private static final float DEFAULT_CLOSE_BOOST = 2.5f;

    // ── Vertical audio constants ────────────────────────────────────────────
    /**
     * Vertical falloff range in blocks. Sounds from floors above or below
     * reach full attenuation at this Y difference.
     */
    private static final double VERTICAL_FALLOFF_BLOCKS = 16.0;

    /** Minimum volume multiplier for sounds from sources far above/below. */
    private static final float MIN_VERTICAL_VOLUME = 0.35f;

    /** Pitch shift per block of vertical distance. */
    private static final float VERTICAL_PITCH_SHIFT_PER_BLOCK = 0.004f;
    /**
     * Caps the vertical pitch delta at ±0.06, which is reached at 15 blocks (0.06 / 0.004).
     */
    private static final float MAX_VERTICAL_PITCH_SHIFT = 0.06f;

    private PositionalAudio() {}

    /**
     * Play a positional sound at {@code origin} to every player in
     * {@code level} within {@code maxAudibleDistance}, excluding
     * {@code exclude} (often the instigator).
     */
    public static void playPositional(ServerLevel level, Vec3 origin, SoundEvent sound,
                                      SoundSource source, @Nullable ServerPlayer exclude,
                                      float baseVolume, float basePitch,
                                      double maxAudibleDistance) {
        for (ServerPlayer p : level.players()) {
            if (p == exclude) continue;
            double dist = p.position().distanceTo(origin);
            // A hard cutoff. Players beyond maxAudibleDistance get no packet at all.
            if (dist > maxAudibleDistance) continue;

            // Distance attenuation: safe-minimum floor with close-range boost.
            float volume = baseVolume
                * distanceVolume(dist, maxAudibleDistance, DEFAULT_HEADROOM, DEFAULT_CLOSE_BOOST);
            float distanceLevel = volume;

            // Advanced propagation — walls, openings, terrain. Transmission
            // is clamped to [0, 1].
            AudioPropagation.PropagationResult propagation =
                AudioPropagation.computePropagation(level, origin, p.position());
            volume *= Math.max(0f, Math.min(1f, propagation.transmission()));

            // Portal audio — doorways and windows let sound through.
            float portal = AudioPortal.computePortalTransmission(level, origin, p.position());
            // The portal path acts as a floor of 0.7 × portal of the distance level, even when
            // propagation gave zero. Vertical and reverb factors still scale it afterwards.
            volume = Math.max(volume, distanceLevel * portal * 0.7f);

            // Vertical audio — floors above/below attenuate sound.
            VerticalAudio va = computeVerticalAudio(origin, p.position());
            volume *= va.volumeMultiplier();
            float pitch = basePitch + va.pitchDelta();

            // Reverb — indoor/outdoor character.
            AudioReverb.ReverbProfile reverb = AudioReverb.profileFor(level, p.position());
            pitch += reverb.pitchDip();
            volume *= reverb.volumeBoost();

            Vec3 panPos = exaggeratePan(p, origin, DEFAULT_PAN_SHARPNESS);
            sendSound(p, panPos, sound, source, volume, pitch);
        }
    }

    /**
     * Play a positional sound with a pre-computed occlusion factor.
     * Used when the occlusion check has already been done.
     */
    public static void playPositional(ServerLevel level, Vec3 origin, SoundEvent sound,
                                      SoundSource source, @Nullable ServerPlayer exclude,
                                      float baseVolume, float basePitch,
                                      double maxAudibleDistance,
                                      float occlusionFactor) {
        for (ServerPlayer p : level.players()) {
            if (p == exclude) continue;
            double dist = p.position().distanceTo(origin);
            if (dist > maxAudibleDistance) continue;

            float volume = baseVolume
                * distanceVolume(dist, maxAudibleDistance, DEFAULT_HEADROOM, DEFAULT_CLOSE_BOOST);
            float distanceLevel = volume;
            // The caller's factor stacks multiplicatively with the propagation computed below.
            volume *= Math.max(0f, Math.min(1f, occlusionFactor));

            // Advanced propagation — transmission clamped to [0, 1].
            AudioPropagation.PropagationResult propagation =
                AudioPropagation.computePropagation(level, origin, p.position());
            volume *= Math.max(0f, Math.min(1f, propagation.transmission()));

            // Portal audio.
            float portal = AudioPortal.computePortalTransmission(level, origin, p.position());
            volume = Math.max(volume, distanceLevel * portal * 0.7f);

            // Vertical audio.
            VerticalAudio va = computeVerticalAudio(origin, p.position());
            volume *= va.volumeMultiplier();
            float pitch = basePitch + va.pitchDelta();

            // Reverb.
            AudioReverb.ReverbProfile reverb = AudioReverb.profileFor(level, p.position());
            pitch += reverb.pitchDip();
            volume *= reverb.volumeBoost();

            Vec3 panPos = exaggeratePan(p, origin, DEFAULT_PAN_SHARPNESS);
            sendSound(p, panPos, sound, source, volume, pitch);
        }
    }

    /**
     * Apply a sign-preserving fractional power to the listener-relative
     * lateral component of the source direction, pushing sources toward
     * the sides while keeping the horizontal distance, the front/back side
     * and the source height.
     */
    public static Vec3 exaggeratePan(ServerPlayer player, Vec3 origin, double sharpness) {
        Vec3 playerPos = player.position();

        double dx = origin.x - playerPos.x;
        double dz = origin.z - playerPos.z;
        double horizDist = Math.sqrt(dx * dx + dz * dz);
        // Below 1 mm of horizontal offset the direction is undefined, so the dividing by horizDist
        // below is skipped.
        if (horizDist < 0.001) {
            // Directly overhead/below — no pan cue, leave at origin.
            return origin;
        }

        // Minecraft yaw: 0 = south (+z), 90 = west (-x), -90 = east (+x),
        // 180/-180 = north (-z). Build the player's RIGHT and FORWARD
        // basis vectors.
        double yawRad = Math.toRadians(player.getYRot());
        // At yaw 0 (facing +z) right is (-1, 0), i.e. -x, and forward is (0, 1).
        double rightX = -Math.cos(yawRad);
        double rightZ = -Math.sin(yawRad);
        double fwdX = -Math.sin(yawRad);
        double fwdZ = Math.cos(yawRad);

        // Project the horizontal displacement onto player's right + forward.
        double rightComp = dx * rightX + dz * rightZ; // +right, -left
        double fwdComp = dx * fwdX + dz * fwdZ;       // +front, -back

        // Normalize to a unit direction, then apply fractional-power pan
        // exaggeration only to the RIGHT component.
        double side = rightComp / horizDist;                            // -1..1
        // With sharpness 0.55, a side of 0.25 becomes about 0.47 and 1 stays 1. The sign is kept
        // so left stays left.
        double sharpSide = Math.signum(side) * Math.pow(Math.abs(side), sharpness);
        // |side| is already at most 1, so this clamp only absorbs rounding.
        sharpSide = Math.max(-1.0, Math.min(1.0, sharpSide));

        // Rebuild the forward component so the horizontal distance is
        // preserved, keeping its sign.
        double fwdSign = (fwdComp >= 0) ? 1.0 : -1.0;
        // Forward is rebuilt from the unit circle so newRight² + newFwd² = horizDist². max(0, ...)
        // absorbs rounding below zero.
        double fwdMag = Math.sqrt(Math.max(0.0, 1.0 - sharpSide * sharpSide));

        double newRightComp = sharpSide * horizDist;
        double newFwdComp = fwdSign * fwdMag * horizDist;

        double newDx = newRightComp * rightX + newFwdComp * fwdX;
        double newDz = newRightComp * rightZ + newFwdComp * fwdZ;

        // The source height is kept, so the vertical cue is unchanged.
        return new Vec3(playerPos.x + newDx, origin.y, playerPos.z + newDz);
    }

    // ── Vertical audio ──────────────────────────────────────────────────────

    /**
     * Vertical audio modifiers for sounds from floors above/below.
     * Holds a volume multiplier (0–1) and a pitch delta.
     */
    public record VerticalAudio(float volumeMultiplier, float pitchDelta) {}

    /**
     * Compute vertical attenuation for a sound source relative to the listener.
     * Height differences below 0.1 blocks are ignored. Floors above/below are
     * attenuated and pitch-shifted.
     */
    public static VerticalAudio computeVerticalAudio(Vec3 origin, Vec3 listenerPos) {
        double heightDiff = origin.y - listenerPos.y;
        double absHeight = Math.abs(heightDiff);

        if (absHeight < 0.1) {
            return new VerticalAudio(1.0f, 0.0f);
        }

        // Linear falloff, full attenuation at VERTICAL_FALLOFF_BLOCKS.
        double falloff = Math.min(1.0, absHeight / VERTICAL_FALLOFF_BLOCKS);
        // Linear from 1 down to MIN_VERTICAL_VOLUME. An 8-block difference gives 1 - 0.5 × 0.65 =
        // 0.675, and 16 or more gives 0.35.
        float volumeMul = (float) (1.0 - falloff * (1.0 - MIN_VERTICAL_VOLUME));

        // Pitch rises for sources above and drops for sources below,
        // clamped to MAX_VERTICAL_PITCH_SHIFT.
        float pitchDelta = (float) Math.max(
            -MAX_VERTICAL_PITCH_SHIFT,
            Math.min(MAX_VERTICAL_PITCH_SHIFT, heightDiff * VERTICAL_PITCH_SHIFT_PER_BLOCK)
        );

        // The pitch delta is signed. A source 5 blocks above gives +0.02, and one 5 blocks below
        // gives -0.02.
        return new VerticalAudio(volumeMul, pitchDelta);
    }

    /**
     * Standard distance volume curve shared across audio systems:
     *
     * <pre>
     *   safeMinimum = maxAudibleDistance / 16 * headroom
     *   boost       = 1 + (closeBoost - 1) * (1 - smoothstep(t))
     *   volume      = safeMinimum * boost
     * </pre>
     *
     * <p>t is the normalised distance {@code (0..1)}.</p>
     */
    public static float distanceVolume(double dist, double maxAudibleDistance,
                                       float headroom, float closeBoost) {
        // maxAudibleDistance must be positive, or t becomes infinite or NaN.
        double t = Math.max(0.0, Math.min(1.0, dist / maxAudibleDistance));
        double eased = t * t * (3 - 2 * t);
        // At t=0 -> safeMinimum * closeBoost; at t=1 -> safeMinimum.
        double safeMinimum = (maxAudibleDistance / 16.0) * headroom;
        double boost = 1.0 + (closeBoost - 1.0) * (1.0 - eased);
        return (float) (safeMinimum * boost);
    }

    /**
     * Send a single positional sound to one player at {@code pos} with the
     * concussion dampening applied and a random sound seed.
     */
    public static void sendSound(ServerPlayer player, Vec3 pos, SoundEvent sound,
                                 SoundSource source, float volume, float pitch) {
        int contusionTicks = player.getData(ModAttachments.CONTUSION_TICKS.get());
        if (contusionTicks > 0) {
            // Strength saturates at 100 ticks. At full strength volume is ×0.35 and pitch ×0.72; a
            // single tick gives about ×0.6 and ×0.85.
            float strength = Math.min(1f, contusionTicks / 100f);
            volume *= 0.35f + 0.25f * (1.0f - strength);
            pitch *= 0.72f + 0.13f * (1.0f - strength);
        }

        // A fresh seed per send lets repeated sends of the same event pick different variants.
        player.connection.send(new ClientboundSoundPacket(
            Holder.direct(sound),
            source,
            pos.x,
            pos.y,
            pos.z,
            volume,
            pitch,
            player.getRandom().nextLong()
        ));
    }
}
