package syvilor.medical;

import net.minecraft.util.RandomSource;

/**
 * Bleeding table. On each damage hit, maybe start bleeding (LIGHT or HEAVY) on the hit
 * part. A periodic tick applies non-optional damage across all alive parts through
 * {@link DamageOverflow}.
 */
public final class BleedTable {

    /** Minimum damage a hit must deal to be able to start a bleed. */
    private static final float BLEED_DAMAGE_THRESHOLD = 8.0F;

    /**
     * Base chance (25%) that a qualifying hit starts a bleed, before the additive modifier and the
     * multiplier.
     */
    private static final float BLEED_CHANCE = 0.25F;

    private BleedTable() {}

    /**
     * Chance that a started bleed is HEAVY rather than LIGHT. The switch has no default, so a new
     * BodyPart constant will not compile until it gets a value here.
     */
    private static float heavyChance(BodyPart part) {
        return switch (part) {
            case HEAD, STOMACH -> 0.70F;
            case THORAX -> 0.60F;
            case LEFT_LEG, RIGHT_LEG -> 0.50F;
            case LEFT_ARM, RIGHT_ARM -> 0.30F;
        };
    }

    /** Roll for a new bleed on the hit part. Only fires when the part isn't already dead. */
    public static void maybeStartBleed(BodyPartHpData data, BodyPart part, float damage,
            RandomSource random) {
        maybeStartBleed(data, part, damage, random, 0F, 0F);
    }

    /** Same as {@link #maybeStartBleed(BodyPartHpData, BodyPart, float, RandomSource)} but adds
     * a contribution to bleed chance (percentage points, e.g. +20.0 = +20%). */
    public static void maybeStartBleed(BodyPartHpData data, BodyPart part, float damage,
            RandomSource random, float bleedChanceModifier) {
        maybeStartBleed(data, part, damage, random, bleedChanceModifier, 0F);
    }

    /** Version with separate bleed and heavy-bleed chance modifiers (percentage points). */
    public static void maybeStartBleed(BodyPartHpData data, BodyPart part, float damage,
            RandomSource random, float bleedChanceModifier, float heavyBleedChanceModifier) {
        maybeStartBleed(data, part, damage, random, bleedChanceModifier, heavyBleedChanceModifier, 1.0F);
    }

    /** Full version with separate bleed/heavy modifiers and a multiplicative bleed-chance multiplier. */
    public static void maybeStartBleed(BodyPartHpData data, BodyPart part, float damage,
            RandomSource random, float bleedChanceModifier, float heavyBleedChanceModifier,
            float chanceMultiplier) {
        if (data.get(part) <= 0F) return;
        // The reopen check runs before the damage threshold, so weak hits can still reopen a fresh
        // wound. When it reports a reopen, no new bleed is rolled.
        if (FreshWound.maybeReopen(data, part, damage)) return;
        if (damage < BLEED_DAMAGE_THRESHOLD) return;
        // The modifier is in percentage points and is added before the multiplier: +20 with a
        // multiplier of 0.5 gives (0.25 + 0.20) * 0.5 = 0.225.
        float bleedChance = (BLEED_CHANCE + bleedChanceModifier / 100.0F) * chanceMultiplier;
        // The clamp keeps the chance in 0..1. Because nextFloat is below 1, a chance of 1 always
        // bleeds and 0 never does.
        bleedChance = Math.max(0F, Math.min(1F, bleedChance));
        if (random.nextFloat() >= bleedChance) return;
        // The heavy modifier is added, not multiplied: head 0.70 with +40 gives 1.10, clamped to
        // 1, so every bleed started there is HEAVY.
        float heavyChance = heavyChance(part) + heavyBleedChanceModifier / 100.0F;
        heavyChance = Math.max(0F, Math.min(1F, heavyChance));
        BleedLevel level =
                random.nextFloat() < heavyChance ? BleedLevel.HEAVY : BleedLevel.LIGHT;
        // Only escalate, never downgrade.
        if (level.ordinal() > data.getBleedLevel(part).ordinal()) data.setBleedLevel(part, level);
    }

    /** Periodic bleed damage: tick intervals and damage dealt to every alive part per tick. */
    public static final int LIGHT_TICK_INTERVAL = 120;
    /**
     * Heavy bleeds tick more often and harder. Over 240 ticks, light deals 2 x 1.36 = 2.72 to each
     * alive part and heavy deals 3 x 1.53 = 4.59.
     */
    public static final int HEAVY_TICK_INTERVAL = 80;
    public static final float LIGHT_DAMAGE_PER_TICK = 1.36F;
    public static final float HEAVY_DAMAGE_PER_TICK = 1.53F;

    /** If any part is at the LIGHT bleed level, damages every alive part. Returns true if
     * damage was applied. */
    public static boolean tickLight(BodyPartHpData data) {
        return tick(data, BleedLevel.LIGHT, LIGHT_DAMAGE_PER_TICK);
    }

    /** If any part is at the HEAVY bleed level, damages every alive part. Returns true if
     * damage was applied. */
    public static boolean tickHeavy(BodyPartHpData data) {
        return tick(data, BleedLevel.HEAVY, HEAVY_DAMAGE_PER_TICK);
    }

    /**
     * Matching is exact, so a HEAVY part does not trigger the LIGHT tick. One matching part is
     * enough to damage every alive part, not just the bleeding one.
     */
    private static boolean tick(BodyPartHpData data, BleedLevel target, float damagePerTick) {
        boolean any = false;
        for (BodyPart part : BodyPart.values()) {
            if (data.getBleedLevel(part) == target) {
                any = true;
                break;
            }
        }
        if (!any) return false;
        for (BodyPart part : BodyPart.values()) {
            // Skipping dead parts keeps bleed damage out of DamageOverflow's redistribution path;
            // only plain deductions happen here.
            if (data.get(part) > 0F) {
                DamageOverflow.apply(data, part, damagePerTick);
            }
        }
        return true;
    }
}
