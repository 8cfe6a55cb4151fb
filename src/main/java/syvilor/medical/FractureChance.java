package syvilor.medical;

import net.minecraft.util.RandomSource;

/** Pure fracture-roll logic for gun, melee, and explosion hits. */
public final class FractureChance {
    private FractureChance() {
    }

    private static boolean isLimb(BodyPart part) {
        return part == BodyPart.LEFT_ARM || part == BodyPart.RIGHT_ARM
                || part == BodyPart.LEFT_LEG || part == BodyPart.RIGHT_LEG;
    }

    private static boolean isLeg(BodyPart part) {
        return part == BodyPart.LEFT_LEG || part == BodyPart.RIGHT_LEG;
    }

    /** Gun rolls scale with raw bullet damage and armour penetration. */
    public static boolean rollGunFracture(BodyPart part, float damage, float penetration,
                                          RandomSource rng) {
        return rollGunFracture(part, damage, penetration, rng, 1.0f);
    }

    /** Gun rolls scale with raw bullet damage and armour penetration. */
    public static boolean rollGunFracture(BodyPart part, float damage, float penetration,
                                          RandomSource rng, float chanceMultiplier) {
        if (!isLimb(part)) return false;
        // Example: damage 30 and penetration 20 give 0.25 + 0.10 = 0.35, or 0.45 on a leg.
        float chance = damage / 120.0f + penetration / 200.0f;
        if (isLeg(part)) chance += 0.1f;
        // The clamp to [0.03, 0.5] comes before the multiplier, so a multiplier can push the
        // result outside that range, and a multiplier of 0 never fractures.
        chance = Math.max(0.03f, Math.min(chance, 0.5f)) * chanceMultiplier;
        return rng.nextFloat() < chance;
    }

    /** Explosions break arms/legs often, regardless of damage, and skip chest/head. */
    public static boolean rollExplosionFracture(BodyPart part, float damage, RandomSource rng) {
        return rollExplosionFracture(part, damage, rng, 1.0f);
    }

    /** Explosions break arms/legs often, regardless of damage, and skip chest/head. */
    public static boolean rollExplosionFracture(BodyPart part, float damage, RandomSource rng, float chanceMultiplier) {
        if (!isLimb(part)) return false;
        // Damage is ignored. Any multiplier of about 1.67 or more gives a chance of at least 1.0,
        // which always fractures.
        return rng.nextFloat() < 0.60f * chanceMultiplier;
    }

    /** Melee hits rarely break, scaling with hit damage. */
    public static boolean rollMeleeFracture(BodyPart part, float damage, RandomSource rng) {
        if (!isLimb(part)) return false;
        // Example: 40 damage on a leg gives 0.08 + 0.10 + 0.05 = 0.23. The 0.30 cap is reached at
        // 68 damage on a leg and 88 on an arm.
        float chance = 0.08f + damage / 400.0f + (isLeg(part) ? 0.05f : 0.0f);
        chance = Math.min(chance, 0.30f);
        return rng.nextFloat() < chance;
    }
}
