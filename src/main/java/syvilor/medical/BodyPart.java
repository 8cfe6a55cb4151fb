package syvilor.medical;

import net.minecraft.util.RandomSource;

/**
 * The seven body parts tracked per entity, each with its base max HP.
 * Head/thorax/stomach are torso parts; arms and legs are limbs.
 */
public enum BodyPart {
    /**
     * Order is load-bearing. WEIGHTS is indexed by ordinal, and BodyPartHpData uses ordinals as
     * array indices and bit positions, including in saved data.
     */
    HEAD(35.0F),
    THORAX(85.0F),
    STOMACH(70.0F),
    LEFT_ARM(60.0F),
    RIGHT_ARM(60.0F),
    LEFT_LEG(65.0F),
    RIGHT_LEG(65.0F);

    public final float maxHp;

    BodyPart(float maxHp) {
        this.maxHp = maxHp;
    }

    public boolean isLimb() {
        return this == LEFT_ARM || this == RIGHT_ARM
                || this == LEFT_LEG || this == RIGHT_LEG;
    }

    /** Limb incoming damage is halved. */
    public static final float LIMB_DAMAGE_MULTIPLIER = 0.5F;

    /**
     * Only limbs are halved: 20 damage to an arm becomes 10, while torso parts take it unscaled.
     */
    public float scaleIncomingDamage(float damage) {
        return isLimb() ? damage * LIMB_DAMAGE_MULTIPLIER : damage;
    }

    /** Pick a hit body part by weighted random. */
    public static BodyPart randomHit(RandomSource rng) {
        // TOTAL_WEIGHT is 100. A roll of 40 passes head (up to 5) and thorax (up to 35) and lands
        // in stomach (up to 50).
        float roll = rng.nextFloat() * TOTAL_WEIGHT;
        float cumulative = 0;
        BodyPart[] parts = values();
        for (int i = 0; i < parts.length; i++) {
            cumulative += WEIGHTS[i];
            if (roll < cumulative) return parts[i];
        }
        // Reached only if float rounding leaves the roll at or above the last cumulative sum.
        return THORAX;
    }

    /** Pick a body part that is not {@code exclude} by uniform random. */
    public static BodyPart randomOther(BodyPart exclude, RandomSource rng) {
        BodyPart[] parts = values();
        BodyPart pick;
        // Loop is bounded because parts.length ≥ 2.
        do {
            pick = parts[rng.nextInt(parts.length)];
        } while (pick == exclude && parts.length > 1);
        return pick;
    }

    // Hit weights per part in ordinal order: head 5, thorax 30, stomach 15,
    // arms 12 each, legs 13 each.
    private static final float[] WEIGHTS = {5, 30, 15, 12, 12, 13, 13};
    /**
     * Computed once from WEIGHTS, so a new part only needs a matching entry in that array.
     */
    private static final float TOTAL_WEIGHT;
    static {
        float sum = 0;
        for (float w : WEIGHTS) sum += w;
        TOTAL_WEIGHT = sum;
    }
}
