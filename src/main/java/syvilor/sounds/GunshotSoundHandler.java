package syvilor.sounds;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.entity.ai.ScavAiConfig;
import syvilor.entity.ai.ScavSoundAlerts;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.EarpieceItem;
import syvilor.items.equipment.EarpieceStats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Plays tiered gunshot sounds with distance-dependent selection and timing offsets.
 *
 * <p>Each weapon supplies up to four sound events:</p>
 * <ul>
 *   <li><b>close</b>   — point-blank report (0–16 m)</li>
 *   <li><b>mid</b>     — nearby echo   (16–48 m)</li>
 *   <li><b>far</b>     — distant report  (48–96 m)</li>
 *   <li><b>distant</b> — very distant (96–1500 m)</li>
 * </ul>
 *
 * <p><b>Timing model:</b> the close tier is sent immediately. Farther tiers
 * are delayed by <em>distance / speed-of-sound</em> so the listener hears
 * the report arrive with real-world acoustic propagation. Sounds beyond
 * 16 m are queued server-side and fired when the delay elapses.</p>
 *
 * <p>Tier boundaries are crossfaded so there's no pop at a transition.
 * Enhanced by {@link AudioPropagation} for walls, {@link AudioReverb} for
 * room character, plus the fractional-power pan exaggeration in
 * {@link PositionalAudio}.</p>
 */
@EventBusSubscriber(modid = "syvilor")
public class GunshotSoundHandler {

    /** Speed of sound in blocks per tick (≈343 m/s). */
    private static final double SPEED_OF_SOUND = 17.15;

    /** Default distance beyond which a gunshot is inaudible. */
    private static final double MAX_AUDIBLE_DISTANCE = 1500.0;

    /** Headroom multiplier for the safe-minimum volume floor in
     *  {@link PositionalAudio#distanceVolume}. */
    private static final float LOUDNESS_HEADROOM = 1.15f;
    /**
     * Passed to distanceVolume as closeBoost. At point-blank range the volume is three times the
     * distance floor.
     */
    private static final float CLOSE_LOUDNESS_BOOST = 3.0f;

    /** Minimum {@link AudioPropagation.PropagationResult#transmission}.
     *  Sounds that are diffracted / bounced around full walls of cover
     *  keep at least this much energy so the player always hears SOMETHING
     *  from a distant shot. */
    private static final float MIN_TRANSMISSION = 0.15f;

    /** Adjacent-tier crossfade width. Within this many voxels of a
     *  tier boundary, both neighbouring tiers play at weighted volumes
     *  so the listener hears a true blend instead of a pop. */
    private static final double CROSSFADE_DISTANCE = 10.0;

    /** Audio pan exaggeration — see {@link PositionalAudio#exaggeratePan}.
     *  Lower values push every vector off-axis toward 100% lateral. */
    private static final double PAN_SHARPNESS = 0.55;

    /** Pitch range for distance-dependent low-pass effect. */
    private static final float NEAR_PITCH = 1.0f;
    /**
     * FAR_PITCH is reached at MAX_AUDIBLE_DISTANCE even when a caller passes a smaller audible
     * range.
     */
    private static final float FAR_PITCH = 0.68f;
    private static final float PITCH_JITTER = 0.03f;

    /** Tier definitions: max distance, whether to delay, and sound picker. */
    private record Tier(double maxDistance, boolean delayed, Function<GunSounds, SoundEvent> soundPicker) {}

    /**
     * Tiers must stay in ascending maxDistance order. pickTier returns the first match and
     * findAdjacentTier treats index ±1 as the neighbouring band. Only the first tier is sent
     * without delay.
     */
    private static final Tier[] TIERS = {
        new Tier(16.0,  false, GunSounds::close),
        new Tier(48.0,  true,  GunSounds::mid),
        new Tier(96.0,  true,  GunSounds::far),
        new Tier(1500.0, true, GunSounds::distant),
    };

    // ── API ─────────────────────────────────────────────────────────────────

    /** Sound events for each distance tier of a single weapon. */
    public record GunSounds(SoundEvent close, @Nullable SoundEvent mid, @Nullable SoundEvent far, @Nullable SoundEvent distant) {
        public static GunSounds of(SoundEvent close, @Nullable SoundEvent mid,
                                    @Nullable SoundEvent far, @Nullable SoundEvent distant) {
            return new GunSounds(close, mid, far, distant);
        }

        public @Nullable SoundEvent mid() { return mid; }
        public @Nullable SoundEvent far() { return far; }
        public @Nullable SoundEvent distant() { return distant; }
    }

    // ── Delayed sound queue ─────────────────────────────────────────────────

    /**
     * A sound waiting to be delivered to a specific player after the
     * sound-propagation delay has elapsed. The panned position is stored
     * inline.
     */
    private record Scheduled(ServerPlayer player, double x, double y, double z, SoundEvent sound,
                              SoundSource source, float volume, float pitch, long fireTick) {}

    /**
     * This is a plain ArrayList with no locking. playGunshot appends to it and onServerTick
     * removes from it, so both must run on the same thread.
     */
    private static final List<Scheduled> QUEUE = new ArrayList<>();

    /**
     * Play a tiered gunshot from {@code origin} to all nearby players,
     * excluding the shooter.
     *
     * @param level          the server level
     * @param origin         muzzle position
     * @param sounds         the four sound tiers for this weapon
     * @param source         sound category
     * @param shooterToExclude the player who fired
     * @param baseVolume     base volume
     */
    public static void playGunshot(ServerLevel level, Vec3 origin, GunSounds sounds,
                                    SoundSource source, @Nullable ServerPlayer shooterToExclude, float baseVolume) {
        playGunshot(level, origin, sounds, source, shooterToExclude, baseVolume,
            MAX_AUDIBLE_DISTANCE);
    }

    /**
     * Same as {@link #playGunshot} but with a per-weapon audible-range
     * cap so silenced / distant-only weapons can opt into a smaller
     * bubble. Tiers past {@code maxAudibleDistance} are dropped; the
     * nearest retained tier absorbs the play instead.
     */
    public static void playGunshot(ServerLevel level, Vec3 origin, GunSounds sounds,
                                    SoundSource source, @Nullable ServerPlayer shooterToExclude,
                                    float baseVolume, double maxAudibleDistance) {
        playGunshot(level, origin, sounds, source, shooterToExclude, baseVolume,
            maxAudibleDistance, 0.0);
    }

    /**
     * A skipWithinDistance of zero or less disables the skip. Positive values leave players at or
     * inside that radius to the caller.
     */
    public static void playGunshot(ServerLevel level, Vec3 origin, GunSounds sounds,
                                    SoundSource source, @Nullable ServerPlayer shooterToExclude,
                                    float baseVolume, double maxAudibleDistance,
                                    double skipWithinDistance) {
        // This is the shooter's level clock. Queued entries store now + delay and are compared
        // later against the listener's level clock.
        long now = level.getGameTime();

        // Alert scavs within gunshot hear radius (before distance checks)
        alertNearbyScavs(level, origin);

        for (ServerPlayer player : level.players()) {
            if (player == shooterToExclude) continue;
            // skipWithinDistance lets the caller skip this tiered send for
            // nearby players it handles separately.
            if (skipWithinDistance > 0.0
                && player.position().distanceTo(origin) <= skipWithinDistance) continue;

            // Apply earpiece hearing range multiplier
            EarpieceStats earpieceStats = getEarpieceStats(player);
            // Distances are measured from the player's feet. The earpiece multiplier scales the
            // effective distance used for tier, volume, pitch and delay: below 1 the shot reads as
            // closer, above 1 as farther.
            double realDist = player.position().distanceTo(origin);
            double dist = realDist * earpieceStats.hearingRangeMultiplier();

            // Find the correct tier based on distance, capped by
            // per-call maxAudibleDistance so silencer / suppressed
            // weapons can opt out of the far tiers without losing
            // their nearby report.
            Tier tier = pickTier(dist, maxAudibleDistance);
            // Null only when maxAudibleDistance is below 16. A player beyond the cap still gets
            // the farthest retained tier, at the floor volume from distanceVolume.
            if (tier == null) continue; // no tier fits within maxAudibleDistance

            // ── Adjacent-tier crossfade ──────────────────────────
            // Within CROSSFADE_DISTANCE of a tier boundary, also queue
            // a quieter send of the NEIGHBOURING tier so there's a
            // blended report instead of a jump. Weight scales linearly
            // from 1 at the boundary to 0 at CROSSFADE_DISTANCE from it.
            Tier adjacentTier = findAdjacentTier(dist, tier);
            double blend = 0;
            if (adjacentTier != null) {
                // Worked example: dist 20 sits in the mid tier next to close (16). boundaryDist is
                // 4, so blend = 1 - 4 / 10 = 0.6.
                double boundaryDist = Math.abs(dist - adjacentTier.maxDistance());
                blend = Math.max(0, Math.min(1, 1 - boundaryDist / CROSSFADE_DISTANCE));
            }

            // Primary tier sound
            SoundEvent primarySound = tier.soundPicker().apply(sounds);
            // Tiers whose sound is null fall back to close, so close must never be null.
            if (primarySound == null) primarySound = sounds.close();

            // Distance attenuation (safe-minimum floor + smoothstep fade +
            // close-range boost).
            float volume = baseVolume * PositionalAudio.distanceVolume(dist, maxAudibleDistance,
                LOUDNESS_HEADROOM, CLOSE_LOUDNESS_BOOST);

            // Audio propagation — walls / terrain occlusion.
            AudioPropagation.PropagationResult propagation =
                AudioPropagation.computePropagation(level, origin, player.position(), true);
            // Clamp transmission to [0, 1].
            float transmission = Math.max(0f, Math.min(1f, propagation.transmission()));
            // Earpiece occlusion reduction mixes transmission toward 1.0.
            float occReduction = (float) earpieceStats.occlusionReduction();
            // Occlusion reduction r closes part of the gap to 1. For example, 0.2 with r = 0.5
            // becomes 0.6. The MIN_TRANSMISSION floor applies after, so a fully blocked shot still
            // keeps 0.15.
            transmission = Math.min(1f, transmission + occReduction * (1f - transmission));
            transmission = Math.max(MIN_TRANSMISSION, transmission);
            volume *= transmission;

            // Vertical audio — sounds from floors above/below are
            // attenuated and pitch-shifted to simulate floor bleed.
            PositionalAudio.VerticalAudio va = PositionalAudio.computeVerticalAudio(origin, player.position());
            volume *= va.volumeMultiplier();

            // Reverb — indoor/outdoor spaces add character to the shot.
            AudioReverb.ReverbProfile reverb = AudioReverb.profileFor(level, player.position());
            volume *= reverb.volumeBoost();

            // Earpiece gunshot compression gain.
            volume *= earpieceStats.gunshotCompression();

            // Pan cue — the panned position actually sent is computed in
            // scheduleOrSend; the result here is unused.
            PositionalAudio.exaggeratePan(player, origin, PAN_SHARPNESS);

            // Low-pass pitch
            float pitch = distancePitch(dist, player) + va.pitchDelta() + reverb.pitchDip();

            // Deliver or schedule the primary sound.
            scheduleOrSend(player, origin, tier, primarySound, source, volume, pitch, now, dist);

            // Deliver the blended adjacent tier if within crossfade.
            if (adjacentTier != null && blend > 0.01) {
                SoundEvent adjacentSound = adjacentTier.soundPicker().apply(sounds);
                if (adjacentSound == null) adjacentSound = sounds.close();
                // The neighbour plays at half the primary's final volume times blend, e.g. 30% at
                // blend 0.6. It uses the same pitch, and its own tier's delay flag decides timing.
                // At dist 20 the close copy goes out now and the mid copy after round(20 / 17.15)
                // = 1 tick.
                float adjacentVolume = volume * (float) blend * 0.5f;
                scheduleOrSend(player, origin, adjacentTier, adjacentSound, source, adjacentVolume, pitch, now, dist);
            }
        }
    }

    /**
     * Alert nearby scavs to investigate this gunshot.
     * Called once per gunshot, before per-player hearing checks.
     */
    private static void alertNearbyScavs(ServerLevel level, Vec3 origin) {
        // The config is read on every shot. The alert radius ignores maxAudibleDistance and
        // earpieces, so range-capped weapons alert scavs just as far.
        ScavAiConfig cfg = ScavAiConfig.get();
        double alertRadius = cfg.perception.gunshotHearRadius;
        ScavSoundAlerts.investigate(level, origin, alertRadius);
    }

    /** Look up the equipped EarpieceStats for a player. Returns EarpieceStats.NONE when missing. */
    private static EarpieceStats getEarpieceStats(ServerPlayer player) {
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        EquipmentSlotData slot = character.getSlot(EquipmentSlotType.EARPIECE);
        // An absent or empty slot, or any non-earpiece item in it, yields EarpieceStats.NONE.
        if (slot == null || slot.isEmpty()) return EarpieceStats.NONE;
        var equippedItem = slot.getItem();
        ItemStack stack = equippedItem.getItem().getStack();
        if (stack.getItem() instanceof EarpieceItem earpiece) {
            return earpiece.getEarpieceStats();
        }
        return EarpieceStats.NONE;
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    /**
     * Cutoff-frequency simulation via pitch shift: pitch eases from
     * {@link #NEAR_PITCH} to {@link #FAR_PITCH} over the audible range
     * with a smoothstep curve, plus a small random jitter.
     */
    private static float distancePitch(double dist, ServerPlayer player) {
        // Smoothstep over the fixed 1500-block range. dist 750 gives t = 0.5, eased 0.5, base
        // pitch 0.84, before ±0.03 jitter.
        double t = Math.max(0, Math.min(1, dist / MAX_AUDIBLE_DISTANCE));
        double eased = t * t * (3 - 2 * t);
        float base = (float) (NEAR_PITCH - eased * (NEAR_PITCH - FAR_PITCH));
        float jitter = (player.getRandom().nextFloat() - 0.5f) * 2f * PITCH_JITTER;
        return base + jitter;
    }

    /** Pick the tier whose distance band contains {@code dist}. */
    private static @Nullable Tier pickTier(double dist) {
        for (Tier tier : TIERS) {
            if (dist <= tier.maxDistance()) return tier;
        }
        return null; // beyond max audible distance
    }

    /** Pick the tier whose distance band contains {@code dist}, also
     *  bounded above by {@code maxAudibleDistance} so a per-call audio
     *  range tighter than {@link #MAX_AUDIBLE_DISTANCE} drops the
     *  outermost tiers. */
    private static @Nullable Tier pickTier(double dist, double maxAudibleDistance) {
        for (Tier tier : TIERS) {
            // A tier qualifies only if its whole band fits under the cap. With a cap of 60, close
            // and mid are kept, and dist 70 falls through to mid via the loop below.
            if (dist <= tier.maxDistance() && tier.maxDistance() <= maxAudibleDistance) return tier;
        }
        // Fall back to the farthest retained tier.
        for (int i = TIERS.length - 1; i >= 0; i--) {
            if (TIERS[i].maxDistance() <= maxAudibleDistance) return TIERS[i];
        }
        return null;
    }

    /** Find the adjacent tier (closer or farther) if within CROSSFADE_DISTANCE. */
    private static @Nullable Tier findAdjacentTier(double dist, Tier primaryTier) {
        int primaryIndex = -1;
        for (int i = 0; i < TIERS.length; i++) {
            // Matched by identity, so primaryTier must be an element of TIERS.
            if (TIERS[i] == primaryTier) { primaryIndex = i; break; }
        }
        if (primaryIndex < 0) return null;

        // Check the tier just closer to the player.
        if (primaryIndex > 0) {
            Tier adjacentTier = TIERS[primaryIndex - 1];
            double boundaryDist = dist - adjacentTier.maxDistance();
            // boundaryDist >= 0 means dist is past the closer tier's edge; below 10 it is inside
            // the crossfade.
            if (boundaryDist >= 0 && boundaryDist < CROSSFADE_DISTANCE) return adjacentTier;
        }
        // Check the tier just farther from the player.
        if (primaryIndex < TIERS.length - 1) {
            Tier adjacentTier = TIERS[primaryIndex + 1];
            double boundaryDist = adjacentTier.maxDistance() - dist;
            if (boundaryDist >= 0 && boundaryDist < CROSSFADE_DISTANCE) return adjacentTier;
        }
        return null;
    }

    /** Send immediately (close tier) or queue for delay (far tiers). */
    private static void scheduleOrSend(ServerPlayer player, Vec3 origin, Tier tier, SoundEvent sound,
                                        SoundSource source, float volume, float pitch,
                                        long now, double dist) {
        // The pan is computed now from the listener's current facing and stored. Turning during
        // the delay does not move it.
        Vec3 panPos = PositionalAudio.exaggeratePan(player, origin, PAN_SHARPNESS);
        if (!tier.delayed()) {
            PositionalAudio.sendSound(player, panPos, sound, source, volume, pitch);
        } else {
            // The delay is rounded to whole ticks. 48 blocks gives round(2.8) = 3 ticks, and 1500
            // blocks gives 87.
            long delayTicks = Math.round(dist / SPEED_OF_SOUND);
            QUEUE.add(new Scheduled(player, panPos.x, panPos.y, panPos.z, sound, source, volume, pitch, now + delayTicks));
        }
    }

    // ── Tick processing ─────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (QUEUE.isEmpty()) return;

        MinecraftServer server = event.getServer();
        Iterator<Scheduled> it = QUEUE.iterator();
        while (it.hasNext()) {
            Scheduled s = it.next();
            // Use the listener's level clock.
            ServerLevel level = s.player().level() instanceof ServerLevel sl ? sl : null;
            // A listener not in a ServerLevel falls back to fireTick, so the entry fires on this
            // pass.
            long now = level != null ? level.getGameTime() : s.fireTick();
            if (now < s.fireTick()) continue;

            // The entry is removed before the liveness check. A dead or disconnected listener's
            // sound is dropped, never retried.
            it.remove();
            // The UUID lookup confirms the stored player object is still connected to this server.
            if (!s.player().isAlive() || server.getPlayerList().getPlayer(s.player().getUUID()) == null)
                continue;

            PositionalAudio.sendSound(s.player(), new Vec3(s.x(), s.y(), s.z()),
                s.sound(), s.source(), s.volume(), s.pitch());
        }
    }
}
