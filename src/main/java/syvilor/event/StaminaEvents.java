/*
 * Runs once per server player tick, and only in a raid dimension, to update body stamina, arm
 * stamina, energy, hydration and the painkiller timer for each player. Body stamina is stored in
 * the STAMINA attachment, and the other four values are kept in UUID-keyed maps here. Each tick
 * also awards skill XP for being in pain, carrying a heavy load and sneaking, while vitals and the
 * painkiller countdown advance only every 20 ticks. Arm stamina reads the aiming and hold-breath
 * sets in StanceEvents and lets the breath go once it runs dry. Logging out clears arm stamina and
 * the last-sent caches, but energy, hydration and painkiller time are not touched there.
 */
package syvilor.event;

import syvilor.attachments.ModAttachments;
import syvilor.medical.BodyPart;
import syvilor.medical.BodyPartHpData;
import syvilor.network.stamina.SyncArmStaminaPacket;
import syvilor.network.stamina.SyncStaminaPacket;
import syvilor.network.vitals.SyncPainkillerPacket;
import syvilor.network.vitals.SyncVitalsPacket;
import syvilor.skill.Skill;
import syvilor.skill.SkillEffects;
import syvilor.skill.SkillManager;
import syvilor.skill.SkillXpRules;
import syvilor.stance.StanceType;
import syvilor.inventory.grid.WeightCalculator;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Body stamina (sprinting), arm stamina (aiming, holding breath), energy, hydration and the
 * painkiller timer of each player. Body stamina lives in {@link ModAttachments#STAMINA}; the
 * rest is kept here. Everything drains only inside a raid and is synced to the owner's HUD.
 */
@EventBusSubscriber(modid = "syvilor")
public class StaminaEvents {

    /**
     * BASE_MAX_STAMINA is only a base that maxStaminaFor scales by the Endurance multiplier; arm
     * stamina and vitals have fixed caps.
     */
    public static final float BASE_MAX_STAMINA = 100f;
    public static final float MAX_ARM_STAMINA = 100f;
    public static final float MAX_VITAL = 100f;

    /** Above this load (at Strength 0) the player is overweight: stamina drains faster, steps are louder. */
    public static final float OVERWEIGHT_KG = 45f;
    /** Above this load (at Strength 0) the player is critically overweight and cannot sprint at all. */
    public static final float CRITICAL_OVERWEIGHT_KG = 65f;

    /**
     * These are per-tick amounts. At 20 ticks a second, a full 100 tank lasts 200 ticks (10 s) of
     * unloaded sprinting, or about 133 ticks when overweight (0.5 × 1.5 = 0.75 per tick), and
     * refills from empty in about 286 ticks.
     */
    private static final float SPRINT_DRAIN = 0.5f;
    private static final float STAMINA_REGEN = 0.35f;
    private static final float OVERWEIGHT_DRAIN_MUL = 1.5f;

    /**
     * Per-tick amounts before the skill multipliers. At multiplier 1, holding breath empties a
     * full 100 arm bar in 125 ticks (about 6 s), aiming alone takes about 667 ticks, and resting
     * refills it in 200 ticks.
     */
    private static final float AIM_DRAIN = 0.15f;
    private static final float HOLD_BREATH_DRAIN = 0.8f;
    private static final float ARM_REGEN = 0.5f;

    /** Per second. Full energy lasts about 33 minutes, full hydration about 22. */
    private static final float ENERGY_DRAIN_PER_SEC = 0.05f;
    private static final float HYDRATION_DRAIN_PER_SEC = 0.075f;

    /**
     * A player with no entry reads as full (100) through getOrDefault, so a player who has never
     * been ticked starts with full values.
     */
    private static final Map<UUID, Float> ARM_STAMINA = new ConcurrentHashMap<>();
    private static final Map<UUID, Float> ENERGY = new ConcurrentHashMap<>();
    private static final Map<UUID, Float> HYDRATION = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> PAINKILLER_TICKS = new ConcurrentHashMap<>();
    /** Last values sent, so a sync goes out only on change. */
    private static final Map<UUID, Float> LAST_SENT_STAMINA = new ConcurrentHashMap<>();
    private static final Map<UUID, Float> LAST_SENT_ARM = new ConcurrentHashMap<>();

    /** Strength raises the player's carry capacity, and with it both overweight thresholds. */
    public static boolean isOverweight(ServerPlayer player, float weightKg) {
        // The comparison is strictly greater, so a load exactly at carry capacity is not
        // overweight.
        return weightKg > SkillEffects.carryCapacityKg(player, OVERWEIGHT_KG);
    }

    public static boolean isCriticalOverweight(ServerPlayer player, float weightKg) {
        return weightKg > SkillEffects.carryCapacityKg(player, CRITICAL_OVERWEIGHT_KG);
    }

    /** The same for the client's status icons, from its synced Strength level. */
    public static boolean isOverweight(float weightKg, int strengthLevel) {
        return weightKg > SkillEffects.carryCapacityKg(strengthLevel, OVERWEIGHT_KG);
    }

    public static boolean isCriticalOverweight(float weightKg, int strengthLevel) {
        return weightKg > SkillEffects.carryCapacityKg(strengthLevel, CRITICAL_OVERWEIGHT_KG);
    }

    /** Endurance raises the maximum: 100 at level 0, 150 at level 50. */
    public static float maxStaminaFor(ServerPlayer player) {
        // For example, a multiplier of 1.5 gives a maximum of 150.
        return BASE_MAX_STAMINA * SkillEffects.staminaMaxMultiplier(player);
    }

    public static float getEnergy(ServerPlayer player) {
        return ENERGY.getOrDefault(player.getUUID(), MAX_VITAL);
    }

    public static float getHydration(ServerPlayer player) {
        return HYDRATION.getOrDefault(player.getUUID(), MAX_VITAL);
    }

    /** Adds (or, if negative, takes) energy and hydration, clamped to 0..100, and syncs them. */
    public static void addVitals(ServerPlayer player, float energy, float hydration) {
        UUID id = player.getUUID();
        // Example: energy 95 plus 10 is clamped to 100, and 30 minus 50 is clamped to 0. A sync is
        // always sent, even when the clamp leaves the value unchanged.
        ENERGY.put(id, clampVital(getEnergy(player) + energy));
        HYDRATION.put(id, clampVital(getHydration(player) + hydration));
        syncVitals(player);
    }

    /** Starts or extends the painkiller effect; a shorter dose never cuts a longer one. */
    public static void addPainkiller(ServerPlayer player, int ticks) {
        // Example: 600 ticks with a 1.25 duration multiplier becomes 750. If 900 ticks still
        // remain, max keeps 900. The stored value is in ticks and counts down by 20 once a second.
        int scaled = Math.round(ticks * SkillEffects.painkillerDurationMultiplier(player));
        int next = Math.max(PAINKILLER_TICKS.getOrDefault(player.getUUID(), 0), scaled);
        PAINKILLER_TICKS.put(player.getUUID(), next);
        PacketDistributor.sendToPlayer(player, new SyncPainkillerPacket(next));
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // The raid check comes before anything else, so outside a raid the values neither drain
        // nor regenerate, and no syncs are sent from here.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!RaidGameplayEvents.isRaidDimension(player.level())) return;
        UUID id = player.getUUID();

        tickBodyStamina(player);
        tickArmStamina(player, id);
        if (inPain(player)) SkillManager.award(player, Skill.STRESS_RESISTANCE, SkillXpRules.STRESS_PER_PAIN_TICK);
        // The load is recomputed from grams every tick. The sprint branch of tickBodyStamina
        // computes it again.
        if (isOverweight(player, WeightCalculator.calculateTotalGrams(player) / 1000f))
            SkillManager.award(player, Skill.STRENGTH, SkillXpRules.STRENGTH_PER_HEAVY_TICK);
        if (sneaking(player)) SkillManager.award(player, Skill.COVERT_MOVEMENT, SkillXpRules.COVERT_PER_SNEAK_TICK);

        // Vitals and painkillers count in whole seconds.
        if (player.tickCount % 20 == 0) {
            tickVitals(player, id);
            int pain = PAINKILLER_TICKS.getOrDefault(id, 0);
            if (pain > 0) {
                // Clamped at zero, so a remainder under 20 ends on the next step. For example, 30
                // goes to 10 and then to 0.
                int next = Math.max(0, pain - 20);
                PAINKILLER_TICKS.put(id, next);
                // A sync goes out every second while time remains, including the final 0. After
                // that, the pain > 0 check stops any further syncs.
                PacketDistributor.sendToPlayer(player, new SyncPainkillerPacket(next));
            }
        }
    }

    private static void tickBodyStamina(ServerPlayer player) {
        float max = maxStaminaFor(player);
        float stamina = player.getData(ModAttachments.STAMINA);

        if (player.isSprinting()) {
            float weightKg = WeightCalculator.calculateTotalGrams(player) / 1000f;
            // A critical load, or an empty tank, stops the sprint outright.
            if (isCriticalOverweight(player, weightKg) || stamina <= 0f) {
                player.setSprinting(false);
            } else {
                // Overweight but not critical: 0.5 × 1.5 = 0.75 per tick.
                float drain = SPRINT_DRAIN * (isOverweight(player, weightKg) ? OVERWEIGHT_DRAIN_MUL : 1f);
                stamina = Math.max(0f, stamina - drain);
                // Endurance XP is awarded for every tick in which sprinting actually drains
                // stamina.
                SkillManager.award(player, Skill.ENDURANCE, SkillXpRules.ENDURANCE_PER_DRAIN_TICK);
            }
        } else {
            // Math.min also pulls a value that sits above a lowered maximum back down to that
            // maximum.
            stamina = Math.min(max, stamina + STAMINA_REGEN);
        }
        player.setData(ModAttachments.STAMINA, stamina);

        // Whole points are enough for the HUD bar.
        Float last = LAST_SENT_STAMINA.get(player.getUUID());
        // A sync is sent on the first tick, on a change of at least one point, or when the bar
        // reaches the maximum from below. Example: last sent 99.3, regen gives 99.65 (no send),
        // then 100, which is sent even though it is only 0.7 away.
        if (last == null || Math.abs(last - stamina) >= 1f || (stamina >= max && last < max)) {
            LAST_SENT_STAMINA.put(player.getUUID(), stamina);
            // The maximum travels with the value, so the client can scale the bar to the
            // Endurance-raised cap.
            PacketDistributor.sendToPlayer(player, new SyncStaminaPacket(stamina, max));
        }
    }

    /** A fractured part or a destroyed limb hurts while no painkiller runs. */
    private static boolean inPain(ServerPlayer player) {
        // Any running painkiller hides every source of pain at once.
        if (PAINKILLER_TICKS.getOrDefault(player.getUUID(), 0) > 0) return false;
        BodyPartHpData body = player.getData(ModAttachments.BODY_PARTS);
        for (BodyPart part : BodyPart.values()) {
            // Any body part can count through a fracture, but only limbs count by having zero or
            // less HP.
            if (body.isFractured(part) || (part.isLimb() && body.get(part) <= 0f)) return true;
        }
        return false;
    }

    /** Moving in the crouching stance. */
    private static boolean sneaking(ServerPlayer player) {
        // Only horizontal movement counts, so falling or jumping straight up while crouched does
        // not.
        return player.getData(ModAttachments.STANCE) == StanceType.CROUCHING
                && player.getDeltaMovement().horizontalDistanceSqr() > 0;
    }

    private static void tickArmStamina(ServerPlayer player, UUID id) {
        float arm = ARM_STAMINA.getOrDefault(id, MAX_ARM_STAMINA);
        // Holding breath takes precedence over aiming. Both sets hold the player at the same time,
        // because StanceEvents accepts a held breath only while aiming.
        if (StanceEvents.isHoldingBreath(id)) {
            arm -= HOLD_BREATH_DRAIN * SkillEffects.breathHoldDrainMultiplier(player);
        } else if (StanceEvents.isAiming(id)) {
            arm -= AIM_DRAIN * SkillEffects.aimingStaminaDrainMultiplier(player);
        } else {
            arm += ARM_REGEN * SkillEffects.breathRecoveryMultiplier(player);
        }
        // Clamped to 0..100 after drain or regen, so an uncapped multiplier cannot push the value
        // out of range.
        arm = Math.max(0f, Math.min(MAX_ARM_STAMINA, arm));
        // Out of arm stamina: the breath can no longer be held.
        if (arm <= 0f) StanceEvents.releaseBreath(id);
        ARM_STAMINA.put(id, arm);

        Float last = LAST_SENT_ARM.get(id);
        // The same sync rule as for body stamina, against the fixed 100 cap.
        if (last == null || Math.abs(last - arm) >= 1f || (arm >= MAX_ARM_STAMINA && last < MAX_ARM_STAMINA)) {
            LAST_SENT_ARM.put(id, arm);
            PacketDistributor.sendToPlayer(player, new SyncArmStaminaPacket(arm));
        }
    }

    private static void tickVitals(ServerPlayer player, UUID id) {
        // Per-second drains scaled by skill multipliers. Called only from the 20-tick step, and a
        // vitals sync follows every time.
        float energy = getEnergy(player) - ENERGY_DRAIN_PER_SEC * SkillEffects.energyDrainMultiplier(player);
        float hydration = getHydration(player) - HYDRATION_DRAIN_PER_SEC * SkillEffects.hydrationDrainMultiplier(player);
        ENERGY.put(id, clampVital(energy));
        HYDRATION.put(id, clampVital(hydration));
        syncVitals(player);
    }

    private static void syncVitals(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new SyncVitalsPacket(getEnergy(player), getHydration(player)));
    }

    private static float clampVital(float value) {
        return Math.max(0f, Math.min(MAX_VITAL, value));
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only these three maps are cleared here. ENERGY, HYDRATION and PAINKILLER_TICKS keep the
        // player's entries across a logout.
        UUID id = event.getEntity().getUUID();
        ARM_STAMINA.remove(id);
        LAST_SENT_STAMINA.remove(id);
        LAST_SENT_ARM.remove(id);
    }
}
