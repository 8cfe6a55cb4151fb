package syvilor.medical;

import net.minecraft.util.RandomSource;

/**
 * A fresh wound stays open for {@link #DURATION_TICKS}. A heavy hit during that window
 * re-opens it as a heavy bleed; strain (sprinting, jumping) can re-open a light bleed.
 */
public final class FreshWound {

    /** 8 minutes in ticks. */
    public static final int DURATION_TICKS = 8 * 60 * 20;

    /** Minimum incoming damage that re-opens a fresh wound. */
    public static final float REOPEN_DAMAGE_THRESHOLD = 8.0f;

    /** While sprinting, each part rolls its re-open chance this often (ticks). */
    public static final int SPRINT_ROLL_INTERVAL = 40;
    /** Per-roll light-bleed chance on a fresh wound while sprinting. */
    public static final float SPRINT_BLEED_CHANCE = 0.06f;
    /** Per-jump light-bleed chance on a fresh wound. */
    public static final float JUMP_BLEED_CHANCE = 0.10f;

    private FreshWound() {}

    /**
     * A hit at or above the damage threshold re-opens a fresh wound on that part as a heavy
     * bleed. Returns true when it fired.
     */
    public static boolean maybeReopen(BodyPartHpData data, BodyPart part, float damage) {
        // Hits below the threshold, or on a part without a fresh wound, leave the bleed level
        // untouched.
        if (!data.hasFreshWound(part)) return false;
        if (damage < REOPEN_DAMAGE_THRESHOLD) return false;
        // A destroyed part (0 HP or less) never re-opens.
        if (data.get(part) <= 0.0f) return false;
        // This overwrites whatever bleed level the part already had.
        data.setBleedLevel(part, BleedLevel.HEAVY);
        return true;
    }

    /**
     * Rolls strain/impact bleeds for every open, still-alive fresh wound at the given
     * per-part chance. Returns true when at least one wound opened.
     */
    public static boolean rollStrainBleed(BodyPartHpData data, RandomSource random, float chance) {
        boolean changed = false;
        for (BodyPart part : BodyPart.values()) {
            if (!data.hasFreshWound(part)) continue;
            if (data.get(part) <= 0.0f) continue;
            // Each eligible part rolls on its own, so several can open from one call. A chance of
            // 0 never opens a wound, and 1 or more always does.
            if (random.nextFloat() >= chance) continue;
            data.setBleedLevel(part, BleedLevel.LIGHT);
            changed = true;
        }
        return changed;
    }
}
