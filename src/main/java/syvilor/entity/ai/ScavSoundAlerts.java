/*
 * Turns a sound at a point into reactions from nearby live scavs. Each method scans a box around
 * the origin for ScavEntity instances and asks AudioDetection.computeAudibility how well each one
 * hears the sound. The result is compared with a threshold for the sound type, and scavs above it
 * get hearGunshot, hearFootstep or panicFromExplosion. Gunshot scans widen the radius to at least
 * the configured hearing radius, while footstep and other scans cap it at a per-type maximum.
 */
package syvilor.entity.ai;

import syvilor.entity.ScavEntity;
import syvilor.sounds.AudioDetection;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Helper for broadcasting sound events to nearby scavs via AudioDetection.
 */
public final class ScavSoundAlerts {

    
    
    
    /**
     * Upper bound on the scan radius for footstep alerts, and the FOOTSTEP entry in
     * maxAudibleRange.
     */
    private static final double FOOTSTEP_AUDIBLE_RADIUS = 20.0;

    private ScavSoundAlerts() {
    }

    /** Standard gunshot signal to every living scav in range. */
    public static void investigate(ServerLevel level, Vec3 origin, double radius) {
        ScavAiConfig.Perception perception = ScavAiConfig.get().perception;
        // Math.max keeps the scan at least as large as the configured gunshot hearing radius. For
        // example, a radius of 10 with a configured 50 scans 50. The box is a cube, so audibility
        // decides who actually hears.
        AABB scanBox = new AABB(origin, origin).inflate(Math.max(radius, perception.gunshotHearRadius));
        for (ScavEntity scav : level.getEntitiesOfClass(ScavEntity.class, scanBox)) {
            if (!scav.isAlive()) continue;
            float audibility = AudioDetection.computeAudibility(level, origin, scav, AudioDetection.SoundType.GUNSHOT);
            if (audibility > perception.gunshotHearThreshold) {
                scav.hearGunshot(origin);
            }
        }
    }

    
    /**
     * Same as investigate, but scavs that already have a cover alarm are not redirected.
     */
    public static void investigateExceptFleeing(ServerLevel level, Vec3 origin, double radius) {
        ScavAiConfig.Perception perception = ScavAiConfig.get().perception;
        AABB scanBox = new AABB(origin, origin).inflate(Math.max(radius, perception.gunshotHearRadius));
        for (ScavEntity scav : level.getEntitiesOfClass(ScavEntity.class, scanBox)) {
            if (!scav.isAlive()) continue;
            if (scav.hasCoverAlarm()) continue; 
            float audibility = AudioDetection.computeAudibility(level, origin, scav, AudioDetection.SoundType.GUNSHOT);
            if (audibility > perception.gunshotHearThreshold) {
                scav.hearGunshot(origin);
            }
        }
    }

    
    public static void lookOnly(ServerLevel level, Vec3 origin, double radius) {
        // Math.min caps the caller's radius: 8 stays 8, while 30 becomes 20.
        AABB scanBox = new AABB(origin, origin).inflate(Math.min(radius, FOOTSTEP_AUDIBLE_RADIUS));
        for (ScavEntity scav : level.getEntitiesOfClass(ScavEntity.class, scanBox)) {
            if (!scav.isAlive()) continue;
            float audibility = AudioDetection.computeAudibility(level, origin, scav, AudioDetection.SoundType.FOOTSTEP);
            if (audibility > 0.1f) {
                scav.hearFootstep(origin);
            }
        }
    }

    
    /**
     * Same as the three-argument lookOnly, but the emitting scav is skipped, as when
     * ScavSearchLootGoal reports a scav's own rummaging.
     */
    public static void lookOnly(ServerLevel level, Vec3 origin, double radius, ScavEntity exclude) {
        AABB scanBox = new AABB(origin, origin).inflate(Math.min(radius, FOOTSTEP_AUDIBLE_RADIUS));
        for (ScavEntity scav : level.getEntitiesOfClass(ScavEntity.class, scanBox)) {
            if (scav == exclude || !scav.isAlive()) continue;
            float audibility = AudioDetection.computeAudibility(level, origin, scav, AudioDetection.SoundType.FOOTSTEP);
            if (audibility > 0.1f) {
                scav.hearFootstep(origin);
            }
        }
    }

    
    /**
     * A pin pull is judged with RELOAD audibility and a threshold of 0.25. Scavs already under a
     * cover alarm are skipped rather than panicked again.
     */
    public static void panicFromPinPull(ServerLevel level, Vec3 origin) {
        double radius = ScavAiConfig.get().perception.grenadePinHearRadius;
        AABB scanBox = new AABB(origin, origin).inflate(radius);
        for (ScavEntity scav : level.getEntitiesOfClass(ScavEntity.class, scanBox)) {
            if (!scav.isAlive() || scav.hasCoverAlarm()) continue;
            float audibility = AudioDetection.computeAudibility(level, origin, scav, AudioDetection.SoundType.RELOAD);
            if (audibility > 0.25f) {
                scav.panicFromExplosion(origin);
            }
        }
    }

    /** Generic signal of any type. Gunshot and impact → hearGunshot, otherwise hearFootstep. */
    public static void alert(ServerLevel level,
                             Vec3 origin,
                             double radius,
                             AudioDetection.SoundType type) {
        // Only gunshots widen the radius to the config minimum. Every other type is capped by
        // maxAudibleRange.
        double scanRadius = type == AudioDetection.SoundType.GUNSHOT
                ? Math.max(radius, ScavAiConfig.get().perception.gunshotHearRadius)
                : Math.min(radius, maxAudibleRange(type));
        AABB scanBox = new AABB(origin, origin).inflate(scanRadius);
        for (ScavEntity scav : level.getEntitiesOfClass(ScavEntity.class, scanBox)) {
            if (!scav.isAlive()) continue;
            float audibility = AudioDetection.computeAudibility(level, origin, scav, type);
            // The switch has no default, so it must list every SoundType. A new constant will not
            // compile until it gets a threshold here and a range below.
            float threshold = switch (type) {
                case GUNSHOT -> (float) ScavAiConfig.get().perception.gunshotHearThreshold;
                case RELOAD -> 0.25f;
                case IMPACT -> 0.2f;
                case FOOTSTEP -> 0.1f;
                case VOICE -> 0.2f;
                case OTHER -> 0.3f;
            };
            if (audibility > threshold) {
                // Impacts are routed to the gunshot reaction, and every other type to the footstep
                // reaction.
                if (type == AudioDetection.SoundType.GUNSHOT || type == AudioDetection.SoundType.IMPACT) {
                    scav.hearGunshot(origin);
                } else {
                    scav.hearFootstep(origin);
                }
            }
        }
    }

    /**
     * alert calls this only for non-gunshot types, so the GUNSHOT branch exists only to keep the
     * switch exhaustive.
     */
    private static double maxAudibleRange(AudioDetection.SoundType type) {
        return switch (type) {
            case GUNSHOT -> ScavAiConfig.get().perception.gunshotHearRadius;
            case RELOAD -> 25.0;
            case IMPACT -> 40.0;
            case FOOTSTEP -> FOOTSTEP_AUDIBLE_RADIUS;
            case VOICE -> 35.0;
            case OTHER -> 30.0;
        };
    }
}
