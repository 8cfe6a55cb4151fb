package syvilor.skill;

import syvilor.attachments.ModAttachments;
import syvilor.items.firearm.WeaponClass;

import net.minecraft.server.level.ServerPlayer;

/**
 * Resolves how a player's skill levels change gameplay values for the
 * {@link Skill} system. Each helper reads the player's own skill data and
 * turns the level into a multiplier, bonus or elite flag.
 */
public final class SkillEffects {
    /** Highest level that still scales effects; elite abilities turn on above it. */
    public static final int ELITE_LEVEL = 50;

    private SkillEffects() {
    }

    private static int levelOf(ServerPlayer player, Skill skill) {
        return SkillManager.get(player).getLevel(skill);
    }

    /**
     * The skill's level plus one while an Augmentin buff is active. Only
     * {@link Skill#IMMUNITY} is boosted, so its effects read this accessor
     * rather than the raw level. Every other skill's effects keep reading
     * {@link #levelOf} directly.
     */
    private static int effectiveLevelOf(ServerPlayer player, Skill skill) {
        int level = levelOf(player, skill);
        // Only IMMUNITY reads this. With the buff, level 50 becomes 51, which is elite, while
        // scaling stays capped at 50. At the cap the buff changes only the elite state; below it
        // the buff adds one level of scaling.
        if (skill == Skill.IMMUNITY && player.getData(ModAttachments.AUGMENTIN_BUFF_TICKS) > 0) {
            level++;
        }
        return level;
    }

    /** Levels up to the elite break point scale the effect; past it they add nothing. */
    private static int scalingLevels(int level) {
        // Every per-level formula stops at its level-50 value, so 0.01f per level tops out at 0.5.
        // Elite bonuses are added separately by each caller.
        return Math.min(level, ELITE_LEVEL);
    }

    private static boolean isElite(int level) {
        // Elite means strictly above ELITE_LEVEL. Level 50 gets full scaling but no elite
        // abilities, and the first elite level is 51.
        return level >= ELITE_LEVEL + 1;
    }

    // ---------------------------------------------------------------------
    // ENDURANCE
    // ---------------------------------------------------------------------

    /** Endurance: max stamina +1% per level; +20% once elite. */
    public static float staminaMaxMultiplier(ServerPlayer player) {
        int level = levelOf(player, Skill.ENDURANCE);
        // Level 50 gives 1.5. From level 51 the flat 0.20 is added on top, giving 1.7.
        float value = 1.0f + 0.01f * scalingLevels(level);
        if (isElite(level)) {
            value += 0.20f;
        }

        return value;
    }

    /** Endurance: jump stamina cost reduced by 0.6% per level (floored at 10%). */
    public static float jumpStaminaMultiplier(ServerPlayer player) {
        int level = levelOf(player, Skill.ENDURANCE);
        // Scaling stops at level 50, so the lowest reachable value is 0.7 and the 0.1 floor never
        // applies.
        return Math.max(0.1f, 1.0f - 0.006f * scalingLevels(level));
    }

    /** Endurance: breath-hold drain lessened by 2% per level, via the drain rate's divisor. */
    public static float breathHoldDrainMultiplier(ServerPlayer player) {
        int level = levelOf(player, Skill.ENDURANCE);
        // The divisor form never reaches zero: level 50 gives 1 / 2.0 = 0.5.
        return 1.0f / (1.0f + 0.02f * scalingLevels(level));
    }

    /** Endurance: breath recovery sped up by 1% per level (response-time model), via the fill's multiplier. */
    public static float breathRecoveryMultiplier(ServerPlayer player) {
        int level = levelOf(player, Skill.ENDURANCE);
        // The 0.5 floor equals the level-50 value, so the multiplier tops out at 1 / 0.5 = 2.0 and
        // never divides by zero.
        float responseTime = Math.max(0.5f, 1.0f - 0.01f * scalingLevels(level));
        return 1.0f / responseTime;
    }

    /** Endurance: elite state. */
    public static boolean hasEliteEndurance(ServerPlayer player) {
        return isElite(levelOf(player, Skill.ENDURANCE));
    }

    // ---------------------------------------------------------------------
    // HEALTH
    // ---------------------------------------------------------------------

    /** Health: limb fracture chance lessened by 1.2% per level. */
    public static float fractureChanceMultiplier(ServerPlayer player) {
        int level = levelOf(player, Skill.HEALTH);
        // Level 50 gives 0.4, so the 0.0 floor is never reached.
        return Math.max(0.0f, 1.0f - 0.012f * scalingLevels(level));
    }

    /** Health: energy drained slower by 0.6% per level. */
    public static float energyDrainMultiplier(ServerPlayer player) {
        int level = levelOf(player, Skill.HEALTH);
        // Level 50 gives 0.7, so the 0.0 floor is never reached.
        return Math.max(0.0f, 1.0f - 0.006f * scalingLevels(level));
    }

    /** Health: hydration drained slower by 0.6% per level. */
    public static float hydrationDrainMultiplier(ServerPlayer player) {
        int level = levelOf(player, Skill.HEALTH);
        // Level 50 gives 0.7, as for energy.
        return Math.max(0.0f, 1.0f - 0.006f * scalingLevels(level));
    }

    /** Health: elite state absorbs 10% of incoming damage. */
    public static float healthDamageAbsorption(ServerPlayer player) {
        // This is flat, not scaled: 0.10 from level 51 and 0 below.
        return isElite(levelOf(player, Skill.HEALTH)) ? 0.10f : 0.0f;
    }

    // ---------------------------------------------------------------------
    // IMMUNITY
    // ---------------------------------------------------------------------

    /**
     * Immunity: lessen negative consumables' effects by 1% per level.
     * Reads {@link #effectiveLevelOf}, so an active Augmentin buff counts
     * as one extra level.
     */
    public static float negativeConsumableEffectMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.IMMUNITY);
        // Level 50 lands exactly on the 0.5 floor.
        return Math.max(0.5f, 1.0f - 0.01f * scalingLevels(level));
    }

    /** Immunity: lessen poisoning's force by 1% per level (floored at 50%). */
    public static float poisonForceMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.IMMUNITY);
        return Math.max(0.5f, 1.0f - 0.01f * scalingLevels(level));
    }

    /** Immunity: painkillers last 0.6% longer per level. */
    public static float painkillerDurationMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.IMMUNITY);
        // Level 50 gives 1.3. No cap is needed since the value only grows.
        return 1.0f + 0.006f * scalingLevels(level);
    }

    /** Immunity: elite state. */
    public static boolean hasEliteImmunity(ServerPlayer player) {
        // The buff counts here, so IMMUNITY 50 with an active buff reads as elite.
        return isElite(effectiveLevelOf(player, Skill.IMMUNITY));
    }

    // ---------------------------------------------------------------------
    // METABOLISM
    // ---------------------------------------------------------------------

    /** Metabolism: amplify positive consumables' and medicine's effects by 1% per level. */
    public static float positiveConsumableEffectMultiplier(ServerPlayer player) {
        int level = levelOf(player, Skill.METABOLISM);
        // Level 50 gives 1.5.
        return 1.0f + 0.01f * scalingLevels(level);
    }

    /** Metabolism: shorten negative consumables' effects by 1% per level. */
    public static float negativeConsumableDurationMultiplier(ServerPlayer player) {
        int level = levelOf(player, Skill.METABOLISM);
        // Level 50 lands exactly on the 0.5 floor.
        return Math.max(0.5f, 1.0f - 0.01f * scalingLevels(level));
    }

    /** Metabolism: elite state. */
    public static boolean hasEliteMetabolism(ServerPlayer player) {
        return isElite(levelOf(player, Skill.METABOLISM));
    }

    // ---------------------------------------------------------------------
    // COVERT_MOVEMENT
    // ---------------------------------------------------------------------
    /** Covert Movement: common footstep noise reduced by 1.2% per level. */
    public static float covertCommonFootstepNoiseMultiplier(ServerPlayer player) {
        int level = levelOf(player, Skill.COVERT_MOVEMENT);
        // 1 - 0.012 × 50 = 0.4, so the floor is the level-50 value.
        return Math.max(0.4f, 1.0f - 0.012f * scalingLevels(level));
    }

    /** Covert Movement: uncommon footstep noise reduced by 0.6% per level; elite folds it into the common floor. */
    public static float covertUncommonFootstepNoiseMultiplier(ServerPlayer player) {
        int level = levelOf(player, Skill.COVERT_MOVEMENT);
        if (isElite(level)) {
            // Elite drops straight to 0.4, the common floor, below the 0.7 that uncommon noise
            // reaches at level 50.
            return 0.4f;
        }
        return Math.max(0.7f, 1.0f - 0.006f * scalingLevels(level));
    }

    /** Covert Movement: +1% movement speed per level while sneaking. */
    public static double covertMovementSpeedBonus(ServerPlayer player) {
        int level = levelOf(player, Skill.COVERT_MOVEMENT);
        // This is an additive bonus, not a multiplier: 0.5 at level 50.
        return 0.01 * scalingLevels(level);
    }

    /** Covert Movement: -1.2% equipment noise per level. */
    public static float covertEquipmentNoiseMultiplier(ServerPlayer player) {
        int level = levelOf(player, Skill.COVERT_MOVEMENT);
        // Level 50 lands exactly on the 0.4 floor.
        return Math.max(0.4f, 1.0f - 0.012f * scalingLevels(level));
    }

    // ---------------------------------------------------------------------
    // STRENGTH
    // ---------------------------------------------------------------------

    /** Strength: carry capacity +0.6% per level; elite state fixes it at 100 kg. */
    public static float carryCapacityKg(ServerPlayer player, float baseCapacityKg) {
        return carryCapacityKg(levelOf(player, Skill.STRENGTH), baseCapacityKg);
    }

    /** The same from a Strength level: the client marks an overweight load from its synced skills. */
    public static float carryCapacityKg(int level, float baseCapacityKg) {
        if (isElite(level)) {
            // Elite ignores baseCapacityKg and returns a fixed 100 kg.
            return 100.0f;
        }

        // Level 50 gives base × 1.3, so 60 kg becomes 78 kg.
        return baseCapacityKg * (1.0f + 0.006f * scalingLevels(level));
    }

    /** Strength: +0.4% movement speed per level. */
    public static double movementSpeedBonus(ServerPlayer player) {
        int level = levelOf(player, Skill.STRENGTH);
        // This is an additive bonus: 0.2 at level 50.
        return 0.004 * scalingLevels(level);
    }

    /** Strength: jump height +0.4% per level. */
    public static double jumpHeightMultiplier(ServerPlayer player) {
        int level = levelOf(player, Skill.STRENGTH);
        // Level 50 gives 1.2.
        return 1.0 + 0.004 * scalingLevels(level);
    }

    /** Strength: thrown items fly +0.4% farther per level. */
    public static float throwDistanceMultiplier(ServerPlayer player) {
        int level = levelOf(player, Skill.STRENGTH);
        return 1.0f + 0.004f * scalingLevels(level);
    }

    /** Strength: melee hits deal +0.6% damage per level. */
    public static float meleePowerMultiplier(ServerPlayer player) {
        int level = levelOf(player, Skill.STRENGTH);
        // Level 50 gives 1.3.
        return 1.0f + 0.006f * scalingLevels(level);
    }

    /** Strength: aiming stamina drain lessened by 0.4% per level (floored at 80%). */
    public static float aimingStaminaDrainMultiplier(ServerPlayer player) {
        int level = levelOf(player, Skill.STRENGTH);
        // Level 50 lands exactly on the 0.8 floor.
        return Math.max(0.8f, 1.0f - 0.004f * scalingLevels(level));
    }

    /** Strength: elite state. */
    public static boolean hasEliteStrength(ServerPlayer player) {
        return isElite(levelOf(player, Skill.STRENGTH));
    }

    // ---------------------------------------------------------------------
    // THROWABLES
    // ---------------------------------------------------------------------

    /** Throwables: arm strength +0.5% per level. */
    public static float throwableStrengthMultiplier(ServerPlayer player) {
        int level = levelOf(player, Skill.THROWABLES);
        // Level 50 gives 1.25.
        return 1.0f + 0.005f * scalingLevels(level);
    }

    /** Throwables: energy cost reduced by 1% per level; elite state makes throwing free. */
    public static float throwableEnergyCostMultiplier(ServerPlayer player) {
        int level = levelOf(player, Skill.THROWABLES);
        if (isElite(level)) {
            // Elite returns 0, so any cost multiplied by this becomes nothing.
            return 0.0f;
        }

        // Level 50 lands exactly on the 0.5 floor.
        return Math.max(0.5f, 1.0f - 0.01f * scalingLevels(level));
    }

    /** Throwables: windup cut by 0.5% per level (divisor form). */
    public static float throwableSpeedTicksMultiplier(ServerPlayer player) {
        int level = levelOf(player, Skill.THROWABLES);
        // Level 50 gives 1 / 1.25 = 0.8.
        return 1.0f / (1.0f + 0.005f * scalingLevels(level));
    }

    /** Throwables: elite state. */
    public static boolean hasEliteThrowables(ServerPlayer player) {
        return isElite(levelOf(player, Skill.THROWABLES));
    }

    // ---------------------------------------------------------------------
    // TROUBLESHOOTING
    // ---------------------------------------------------------------------

    /** Troubleshooting: malfunction fix cut by 0.5% per level (divisor form). */
    public static float malfunctionFixTicksMultiplier(ServerPlayer player) {
        int level = levelOf(player, Skill.TROUBLESHOOTING);
        // Level 50 gives 1 / 1.25 = 0.8.
        return 1.0f / (1.0f + 0.005f * scalingLevels(level));
    }

    /** Troubleshooting: elite state. */
    public static boolean hasEliteTroubleshooting(ServerPlayer player) {
        return isElite(levelOf(player, Skill.TROUBLESHOOTING));
    }

    // ---------------------------------------------------------------------
    // CRAFTING
    // ---------------------------------------------------------------------

    /** Crafting: time cost reduced by 0.75% per level (floored at 62.5%). */
    public static float craftingTimeMultiplier(ServerPlayer player) {
        int level = levelOf(player, Skill.CRAFTING);
        // 1 - 0.0075 × 50 = 0.625, so the floor is the level-50 value.
        return Math.max(0.625f, 1.0f - 0.0075f * scalingLevels(level));
    }

    /** Crafting: elite state. */
    public static boolean hasEliteCrafting(ServerPlayer player) {
        return isElite(levelOf(player, Skill.CRAFTING));
    }

    // ---------------------------------------------------------------------
    // HIDEOUT_MANAGEMENT
    // ---------------------------------------------------------------------

    /**
     * Hideout Management: zone bonus effectiveness, +1% per level.
     * Null-tolerant: a missing player gets the neutral 1.0.
     */
    public static float hideoutZoneBonusMultiplier(ServerPlayer player) {
        if (player == null) {
            return 1.0f;
        }

        int level = levelOf(player, Skill.HIDEOUT_MANAGEMENT);
        // Level 50 gives 1.5.
        return 1.0f + 0.01f * scalingLevels(level);
    }

    /**
     * Hideout Management: resource consumption reduced by 0.5% per level,
     * floored at 75%. Null-tolerant, neutral 1.0.
     */
    public static float hideoutResourceConsumptionMultiplier(ServerPlayer player) {
        if (player == null) {
            return 1.0f;
        }

        int level = levelOf(player, Skill.HIDEOUT_MANAGEMENT);
        // Level 50 lands exactly on the 0.75 floor.
        return Math.max(0.75f, 1.0f - 0.005f * scalingLevels(level));
    }

    /**
     * Hideout Management: elite state gives two extra resource slots.
     * Null-tolerant.
     */
    public static int hideoutEliteResourceSlotBonus(ServerPlayer player) {
        // The player is checked first, so levelOf is never reached with null.
        return player != null && isElite(levelOf(player, Skill.HIDEOUT_MANAGEMENT)) ? 2 : 0;
    }

    // ---------------------------------------------------------------------
    // HEAVY_VESTS
    // ---------------------------------------------------------------------

    /**
     * Heavy Vests: the armor movement penalty lessened by 0.5% per level
     * (floored at 75%). Null-tolerant, neutral 1.0.
     */
    public static float heavyVestMovementPenaltyMultiplier(ServerPlayer player) {
        if (player == null) {
            return 1.0f;
        }

        int level = levelOf(player, Skill.HEAVY_VESTS);
        // Level 50 lands exactly on the 0.75 floor.
        return Math.max(0.75f, 1.0f - 0.005f * scalingLevels(level));
    }

    /**
     * Heavy Vests: incoming blunt damage reduced by 0.4% per level
     * (floored at 80%). Null-tolerant, neutral 1.0.
     */
    public static float heavyVestBluntDamageMultiplier(ServerPlayer player) {
        if (player == null) {
            return 1.0f;
        }

        int level = levelOf(player, Skill.HEAVY_VESTS);
        // Level 50 lands exactly on the 0.8 floor.
        return Math.max(0.8f, 1.0f - 0.004f * scalingLevels(level));
    }

    /**
     * Heavy Vests: wear taken when repairing vest durability, reduced by 1%
     * per level (floored at 50%). Elite: 50% chance the repair causes no
     * wear at all. Null-tolerant, neutral 1.0.
     */
    public static float heavyVestRepairWearMultiplier(ServerPlayer player) {
        if (player == null) {
            return 1.0f;
        }

        int level = levelOf(player, Skill.HEAVY_VESTS);
        // The roll happens only when elite, because && short-circuits. Each call draws from the
        // player's random source again, so call this once per repair; a second call is an
        // independent roll.
        if (isElite(level) && player.getRandom().nextFloat() < 0.5f) {
            return 0.0f;
        }

        // This line is reached when not elite, or when elite but the roll failed. Level 50 and
        // above gives the 0.5 floor.
        return Math.max(0.5f, 1.0f - 0.01f * scalingLevels(level));
    }

    /** Heavy Vests: elite state. Null-tolerant. */
    public static boolean hasEliteHeavyVests(ServerPlayer player) {
        return player != null && isElite(levelOf(player, Skill.HEAVY_VESTS));
    }

    // ---------------------------------------------------------------------
    // LIGHT_VESTS
    // ---------------------------------------------------------------------

    /**
     * Light Vests: the armor movement penalty lessened by 0.6% per level
     * (floored at 70%) for light gear. Null-tolerant, neutral 1.0.
     */
    public static float lightVestMovementPenaltyMultiplier(ServerPlayer player) {
        if (player == null) {
            return 1.0f;
        }

        int level = levelOf(player, Skill.LIGHT_VESTS);
        // Level 50 lands exactly on the 0.7 floor.
        return Math.max(0.7f, 1.0f - 0.006f * scalingLevels(level));
    }

    /**
     * Light Vests: melee damage multiplier, reduced by 0.6% per level
     * (floored at 70%). Null-tolerant, neutral 1.0.
     */
    public static float lightVestMeleeDamageMultiplier(ServerPlayer player) {
        if (player == null) {
            return 1.0f;
        }

        int level = levelOf(player, Skill.LIGHT_VESTS);
        // Level 50 lands exactly on the 0.7 floor.
        return Math.max(0.7f, 1.0f - 0.006f * scalingLevels(level));
    }

    /**
     * Light Vests: wear taken when repairing light-vest durability, reduced
     * by 0.8% per level (floored at 60%). Elite: 50% chance the repair causes
     * no wear at all. Null-tolerant, neutral 1.0.
     */
    public static float lightVestRepairWearMultiplier(ServerPlayer player) {
        if (player == null) {
            return 1.0f;
        }

        int level = levelOf(player, Skill.LIGHT_VESTS);
        // This is the same single elite roll as the heavy-vest repair: one draw per call.
        if (isElite(level) && player.getRandom().nextFloat() < 0.5f) {
            return 0.0f;
        }

        // 1 - 0.008 × 50 = 0.6, so the floor is the level-50 value.
        return Math.max(0.6f, 1.0f - 0.008f * scalingLevels(level));
    }

    /** Light Vests: elite state. Null-tolerant. */
    public static boolean hasEliteLightVests(ServerPlayer player) {
        return player != null && isElite(levelOf(player, Skill.LIGHT_VESTS));
    }

    // ---------------------------------------------------------------------
    // SEARCH
    // ---------------------------------------------------------------------

    /**
     * Search: container loot-animation duration shortened by 1% per level.
     * Null-tolerant: a missing player gets the neutral 1.0.
     */
    public static float searchDurationMultiplier(ServerPlayer player) {
        if (player == null) {
            return 1.0f;
        }

        // The Attention multiplier stacks on top: both effects speed the same
        // examination/looting animation, so their speed factors multiply and
        // the combined duration multiplier is the reciprocal of the stack.
        float speed = (1.0f + 0.01f * scalingLevels(levelOf(player, Skill.SEARCH)))
                * attentionLootSpeedFactor(player);
        // With both skills at 50, speed is 1.5 × 2.0 = 3.0 and the duration becomes 1/3 ≈ 0.333.
        // Both factors are at least 1, so the result never exceeds 1.0.
        return 1.0f / speed;
    }

    /** Search: elite state. Null-tolerant. */
    public static boolean hasEliteSearch(ServerPlayer player) {
        return player != null && isElite(levelOf(player, Skill.SEARCH));
    }

    // ---------------------------------------------------------------------
    // ATTENTION
    // ---------------------------------------------------------------------

    /**
     * Attention: item-examination and loot-animation speed factor,
     * <code>1 + 2% per level</code> (capped by {@link #scalingLevels}).
     * {@link #searchDurationMultiplier} stacks this factor with the Search
     * skill's own.
     */
    private static float attentionLootSpeedFactor(ServerPlayer player) {
        // This has no null check; every caller checks the player first.
        return 1.0f + 0.02f * scalingLevels(levelOf(player, Skill.ATTENTION));
    }

    /**
     * Attention: examination/looting duration multiplier — the reciprocal
     * form shared by every shorten-a-timer effect. Null-tolerant.
     * {@link #examinationDurationMultiplier} forwards to this, so the same
     * value flows to both the looting-animation and examine sites.
     */
    public static float attentionLootDurationMultiplier(ServerPlayer player) {
        if (player == null) {
            return 1.0f;
        }

        // Level 50 gives 1 / 2.0 = 0.5.
        return 1.0f / attentionLootSpeedFactor(player);
    }

    /** Attention: examination duration multiplier, same as the looting one. */
    public static float examinationDurationMultiplier(ServerPlayer player) {
        return attentionLootDurationMultiplier(player);
    }

    /** Attention: elite state. Null-tolerant. */
    public static boolean hasEliteAttention(ServerPlayer player) {
        return player != null && isElite(levelOf(player, Skill.ATTENTION));
    }

    /** Attention: elite per-find roll that succeeds with 50% chance. */
    public static boolean rollAttentionInstantFind(ServerPlayer player) {
        // hasEliteAttention is false for null, and && stops before getRandom, so a null player
        // never rolls. Each call is a fresh roll.
        return hasEliteAttention(player) && player.getRandom().nextFloat() < 0.5f;
    }

    /** Attention: elite doubles the XP grants of looting and revealing. */
    public static int attentionLootXp(ServerPlayer player, int amount) {
        // A null or non-elite player gets amount unchanged.
        return hasEliteAttention(player) ? amount * 2 : amount;
    }

    // ---------------------------------------------------------------------
    // SURGERY
    // ---------------------------------------------------------------------

    /**
     * Surgery: operation duration shortened by 0.4% per level, plus the flat
     * +20% elite bonus. Null-tolerant.
     */
    public static float surgeryTicksMultiplier(ServerPlayer player) {
        if (player == null) {
            return 1.0f;
        }

        int level = levelOf(player, Skill.SURGERY);
        // Level 50 gives speed 1.2, a duration of about 0.833.
        float speed = 1.0f + 0.004f * scalingLevels(level);
        if (isElite(level)) {
            // Elite raises speed to 1.4, a duration of about 0.714.
            speed += 0.20f;
        }

        return 1.0f / speed;
    }

    /**
     * Surgery: the HP penalty of surgery, lessened by 1% per level
     * (floored at 50%); elite state removes it entirely. Null-tolerant,
     * neutral 1.0.
     */
    public static float surgeryHpPenaltyMultiplier(ServerPlayer player) {
        if (player == null) {
            return 1.0f;
        }

        int level = levelOf(player, Skill.SURGERY);
        if (isElite(level)) {
            // Elite removes the penalty by returning 0.
            return 0.0f;
        }

        // Level 50 lands exactly on the 0.5 floor.
        return Math.max(0.5f, 1.0f - 0.01f * scalingLevels(level));
    }

    /** Surgery: elite state. Null-tolerant. */
    public static boolean hasEliteSurgery(ServerPlayer player) {
        return player != null && isElite(levelOf(player, Skill.SURGERY));
    }

    // ---------------------------------------------------------------------
    // WEAPON_MAINTENANCE
    // ---------------------------------------------------------------------

    /**
     * Weapon Maintenance: wear taken per shot reduced by 0.5% per level
     * (floored at 75%) — applies to every weapon. Null-tolerant.
     */
    public static float weaponWearMultiplier(ServerPlayer player) {
        if (player == null) {
            return 1.0f;
        }

        int level = levelOf(player, Skill.WEAPON_MAINTENANCE);
        // Level 50 lands exactly on the 0.75 floor.
        return Math.max(0.75f, 1.0f - 0.005f * scalingLevels(level));
    }

    /**
     * Weapon Maintenance: wear taken when repairing, reduced by 1% per level
     * (floored at 50%). Elite: 50% chance the repair causes no wear at all.
     * Null-tolerant, neutral 1.0.
     */
    public static float weaponRepairWearMultiplier(ServerPlayer player) {
        if (player == null) {
            return 1.0f;
        }

        int level = levelOf(player, Skill.WEAPON_MAINTENANCE);
        // This is the same single elite roll as the vest repairs: one draw per call.
        if (isElite(level) && player.getRandom().nextFloat() < 0.5f) {
            return 0.0f;
        }

        // Level 50 lands exactly on the 0.5 floor.
        return Math.max(0.5f, 1.0f - 0.01f * scalingLevels(level));
    }

    /** Weapon Maintenance: elite state. Null-tolerant. */
    public static boolean hasEliteWeaponMaintenance(ServerPlayer player) {
        return player != null && isElite(levelOf(player, Skill.WEAPON_MAINTENANCE));
    }

    // ---------------------------------------------------------------------
    // STRESS_RESISTANCE
    // ---------------------------------------------------------------------

    /** Stress Resistance: pain-shock chance lessened by 1% per level (floored at 50%). */
    public static float painShockChanceMultiplier(ServerPlayer player) {
        int level = levelOf(player, Skill.STRESS_RESISTANCE);
        // Level 50 lands exactly on the 0.5 floor.
        return Math.max(0.5f, 1.0f - 0.01f * scalingLevels(level));
    }

    /** Stress Resistance: tremor oscillation reduced by 1.2% per level (floored at 40%). */
    public static float tremorOscillationMultiplier(ServerPlayer player) {
        int level = levelOf(player, Skill.STRESS_RESISTANCE);
        // Level 50 lands exactly on the 0.4 floor.
        return Math.max(0.4f, 1.0f - 0.012f * scalingLevels(level));
    }

    /** Stress Resistance: elite state. */
    public static boolean hasEliteStressResistance(ServerPlayer player) {
        return isElite(levelOf(player, Skill.STRESS_RESISTANCE));
    }

    // ---------------------------------------------------------------------
    // VITALITY
    // ---------------------------------------------------------------------

    /** Vitality: per-wound bleeding chance lessened by 1.2% per level (floored at 40%). */
    public static float bleedingChanceMultiplier(ServerPlayer player) {
        int level = levelOf(player, Skill.VITALITY);
        // Level 50 lands exactly on the 0.4 floor.
        return Math.max(0.4f, 1.0f - 0.012f * scalingLevels(level));
    }

    /** Vitality: death share of each limb-loss roll lessened by 0.5% per level (floored at 80%). */
    public static float limbLossDeathChanceMultiplier(ServerPlayer player) {
        int level = levelOf(player, Skill.VITALITY);
        // 1 - 0.005 × 40 already equals 0.8, so this floor is reached at level 40 and levels 41 to
        // 50 add nothing here.
        return Math.max(0.8f, 1.0f - 0.005f * scalingLevels(level));
    }

    /** Vitality: elite state. */
    public static boolean hasEliteVitality(ServerPlayer player) {
        return isElite(levelOf(player, Skill.VITALITY));
    }

    // ---------------------------------------------------------------------
    // AIM_DRILLS
    // ---------------------------------------------------------------------

    /** Aim Drills: +1% aim tween speed per level. */
    public static float aimingSpeedMultiplier(ServerPlayer player) {
        return aimingSpeedMultiplier(levelOf(player, Skill.AIM_DRILLS));
    }

    /** The same from an Aim Drills level: the client tweens the aim from its synced skills. */
    public static float aimingSpeedMultiplier(int level) {
        // Level 50 gives 1.5.
        return 1.0f + 0.01f * scalingLevels(level);
    }

    /** Aim Drills: aiming sound lessened by 1% per level (floored at 50%). */
    public static float aimingSoundMultiplier(ServerPlayer player) {
        int level = levelOf(player, Skill.AIM_DRILLS);
        // Level 50 lands exactly on the 0.5 floor.
        return Math.max(0.5f, 1.0f - 0.01f * scalingLevels(level));
    }

    /** Aim Drills: elite state. */
    public static boolean hasEliteAimDrills(ServerPlayer player) {
        return isElite(levelOf(player, Skill.AIM_DRILLS));
    }

    // ---------------------------------------------------------------------
    // Per-weapon-class handling skills
    // ---------------------------------------------------------------------

    /**
     * The player's level in the handling skill of a weapon class; {@code 0}
     * for classes without one.
     */
    private static int weaponClassLevelOf(ServerPlayer player, WeaponClass weaponClass) {
        Skill skill = SkillXpRules.forWeaponClass(weaponClass);
        // A null class maps to no skill and reads as level 0.
        return skill == null ? 0 : levelOf(player, skill);
    }

    /**
     * Whether the class gets handling bonuses. Only assault rifles, snipers,
     * pistols, shotguns and SMGs do; other classes only earn XP.
     */
    private static boolean hasHandlingSkill(WeaponClass weaponClass) {
        // DMR, MACHINE_GUN and ASSAULT_CARBINE have skills in forWeaponClass but are left out
        // here, so they earn XP without handling bonuses. A carbine's XP still grows
        // ASSAULT_RIFLES, whose bonuses only the ASSAULT_RIFLE class receives.
        return weaponClass == WeaponClass.ASSAULT_RIFLE
                || weaponClass == WeaponClass.SNIPER
                || weaponClass == WeaponClass.PISTOL
                || weaponClass == WeaponClass.SHOTGUN
                || weaponClass == WeaponClass.SMG;
    }

    /** {@code weapon_reload_speed}: magazine swap time reduced by 0.4% per level (floored at 80%). */
    public static float reloadTicksMultiplier(ServerPlayer player, WeaponClass weaponClass) {
        // This is checked before the level lookup, so excluded classes and a null class return the
        // neutral 1.0.
        if (!hasHandlingSkill(weaponClass)) {
            return 1.0f;
        }

        int level = weaponClassLevelOf(player, weaponClass);
        // Level 50 lands exactly on the 0.8 floor.
        return Math.max(0.8f, 1.0f - 0.004f * scalingLevels(level));
    }

    /** {@code weapon_switching_speed}: carry-switch time reduced by 0.8% per level (floored at 60%). */
    public static float weaponSwitchTicksMultiplier(ServerPlayer player, WeaponClass weaponClass) {
        if (!hasHandlingSkill(weaponClass)) {
            return 1.0f;
        }

        int level = weaponClassLevelOf(player, weaponClass);
        // Level 50 lands exactly on the 0.6 floor.
        return Math.max(0.6f, 1.0f - 0.008f * scalingLevels(level));
    }

    /** {@code weapon_recoil}: mechanical recoil reduced by 0.3% per level (floored at 85%). */
    public static float weaponRecoilMultiplier(ServerPlayer player, WeaponClass weaponClass) {
        if (!hasHandlingSkill(weaponClass)) {
            return 1.0f;
        }

        int level = weaponClassLevelOf(player, weaponClass);
        // Level 50 lands exactly on the 0.85 floor.
        return Math.max(0.85f, 1.0f - 0.003f * scalingLevels(level));
    }

    /** {@code weapon_ergonomics}: aiming-mechanics multiplier, +0.2% per level. */
    public static float weaponErgonomicsMultiplier(ServerPlayer player, WeaponClass weaponClass) {
        if (!hasHandlingSkill(weaponClass)) {
            return 1.0f;
        }

        int level = weaponClassLevelOf(player, weaponClass);
        // Level 50 gives 1.1.
        return 1.0f + 0.002f * scalingLevels(level);
    }

    /** Elite state of the class's handling skill. */
    public static boolean hasEliteWeaponClass(ServerPlayer player, WeaponClass weaponClass) {
        Skill skill = SkillXpRules.forWeaponClass(weaponClass);
        // Unlike the handling multipliers, this does not consult hasHandlingSkill. It can be true
        // for DMR or machine-gun classes, and for a carbine through ASSAULT_RIFLES. A null class
        // gives false.
        return skill != null && isElite(levelOf(player, skill));
    }

    /**
     * Doubled per-hit weapon XP once the matching class is elite — only
     * classes with a handling skill benefit.
     */
    public static int weaponMasteryXp(ServerPlayer player, WeaponClass weaponClass, int baseXp) {
        // hasHandlingSkill is checked first, so a carbine stays at baseXp even with elite
        // ASSAULT_RIFLES.
        return hasHandlingSkill(weaponClass) && hasEliteWeaponClass(player, weaponClass)
                ? baseXp * 2
                : baseXp;
    }
}
