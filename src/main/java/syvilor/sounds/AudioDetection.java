package syvilor.sounds;

import syvilor.entity.ai.ScavAiConfig;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Calculates whether a sound event can be heard by an AI entity
 * based on distance, propagation, portals, occlusion, vertical
 * audio, and reverb classification.
 *
 * Returns a volume multiplier (0.0 = inaudible, 1.0 = loudest).
 * AI should treat sounds above a threshold as "heard".
 */
public final class AudioDetection {

    private AudioDetection() {}

    /** Sound type determines maximum hearing range. */
    public enum SoundType {
        GUNSHOT,
        FOOTSTEP,
        IMPACT,
        RELOAD,
        VOICE,
        OTHER
    }

    /**
     * Returns the audibility of a sound at {@code source} as heard by {@code listener}.
     * Factors: distance + LOS propagation + portals + occlusion +
     * vertical audio + reverb.
     */
    public static float computeAudibility(ServerLevel level, Vec3 source,
                                          Entity listener, SoundType type) {
        double dist = listener.position().distanceTo(source);
        double maxRange = maxAudibleRange(type);
        // Anything past the type's range is silent. At exactly maxRange the attenuation below
        // already yields 0.
        if (dist > maxRange) return 0.0f;

        // Distance attenuation (quadratic)
        float volume = (float) (1.0 - (dist / maxRange));
        // Quadratic falloff. At half range, 0.5 squared gives 0.25.
        volume *= volume;
        float distanceVolume = volume;

        // Propagation (LOS / reflection)
        float propagation = AudioPropagation
                .computePropagation(level, source, listener.position())
                .transmission();
        volume *= propagation;

        // Portal transmission
        float portal = AudioPortal.computePortalTransmission(level, source, listener.position());
        // Keeps the louder of the propagated path and the portal path, with the portal path capped
        // at 70%. The portal path still carries the distance attenuation, so a clear line gives at
        // most 70% of the distance volume before occlusion and the later factors.
        volume = Math.max(volume, distanceVolume * portal * 0.7f);

        // Detailed occlusion (material absorption, diffraction)
        volume *= AudioOcclusion.getOcclusionFactor(level, source, listener.position());

        // Vertical audio (floor/ceiling attenuation)
        PositionalAudio.VerticalAudio va = PositionalAudio.computeVerticalAudio(source, listener.position());
        volume *= va.volumeMultiplier();

        // Reverb classification (volume boost in enclosed spaces)
        AudioReverb.ReverbProfile reverb = AudioReverb.profileFor(level, listener.position());
        // Boosts reach 1.18 in caves, so the product can exceed 1 until the clamp below.
        volume *= reverb.volumeBoost();

        return Math.max(0.0f, Math.min(1.0f, volume));
    }

    private static double maxAudibleRange(SoundType type) {
        return switch (type) {
            // Read from config on every call, so a config change applies to the next sound.
            case GUNSHOT -> ScavAiConfig.get().perception.gunshotHearRadius;
            case FOOTSTEP -> 20.0;
            case IMPACT -> 40.0;
            case RELOAD -> 25.0;
            case VOICE -> 35.0;
            case OTHER -> 30.0;
        };
    }
}
