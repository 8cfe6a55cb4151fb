package syvilor.util;

/**
 * Stateless multiplier helpers for damaged-arm penalties on shooting.
 */
public final class ArmPenaltyUtil {

    private ArmPenaltyUtil() {}

    // ------------------------------------------------------------------
    // Recoil — right arm is primary shooting hand
    // ------------------------------------------------------------------

    /** 1.0× normal, 1.6× when right arm destroyed. */
    public static float recoilMultiplier(boolean rightArmDestroyed) {
        // Two-state form; it matches the destroyed and healthy results of the three-level
        // overload.
        return rightArmDestroyed ? 1.6f : 1.0f;
    }

    /**
     * Three-level recoil: Destroyed > Fracture > Healthy.
     * 1.0× / 1.3× (fracture) / 1.6× (destroyed).
     */
    public static float recoilMultiplier(boolean rightArmDestroyed, boolean rightArmFractured) {
        // Destroyed is checked first, so it wins when both flags are true.
        if (rightArmDestroyed) return 1.6f;
        if (rightArmFractured) return 1.3f;
        return 1.0f;
    }

    // ------------------------------------------------------------------
    // Accuracy (MOA) — right arm
    // ------------------------------------------------------------------

    /** 1.0× normal, 2.2× when right arm destroyed. */
    public static float accuracyMoaMultiplier(boolean rightArmDestroyed) {
        return rightArmDestroyed ? 2.2f : 1.0f;
    }

    /**
     * Accuracy: Destroyed > Fracture > Healthy.
     * 1.0× / 1.5× (fracture) / 2.2× (destroyed).
     */
    public static float accuracyMoaMultiplier(boolean rightArmDestroyed, boolean rightArmFractured) {
        // Destroyed takes priority over fracture when both flags are set.
        if (rightArmDestroyed) return 2.2f;
        if (rightArmFractured) return 1.5f;
        return 1.0f;
    }

    // ------------------------------------------------------------------
    // ADS speed — left arm is the support/grip hand
    // ------------------------------------------------------------------

    /** 1.0× normal, 0.6× when left arm destroyed. */
    public static float adsSpeedMultiplier(boolean leftArmDestroyed) {
        return leftArmDestroyed ? 0.6f : 1.0f;
    }

    /**
     * ADS speed: Destroyed > Fracture > Healthy.
     * 1.0× / 0.8× (fracture) / 0.6× (destroyed).
     */
    public static float adsSpeedMultiplier(boolean leftArmDestroyed, boolean leftArmFractured) {
        // Values below 1.0 slow aiming down sights; a destroyed arm overrides a fracture.
        if (leftArmDestroyed) return 0.6f;
        if (leftArmFractured) return 0.8f;
        return 1.0f;
    }

    // ------------------------------------------------------------------
    // Sway — multipliers stack when both arms are damaged
    // ------------------------------------------------------------------

    /**
     * 1.0× sway normal; multipliers are multiplied together for both-arm penalties.
     *   Both destroyed → 1.95× sway  (1.5 × 1.3)
     *   Left only      → 1.50× sway
     *   Right only     → 1.30× sway
     *   Neither        → 1.00× sway
     */
    public static float swayMultiplier(boolean leftArmDestroyed, boolean rightArmDestroyed) {
        // Example: both arms destroyed gives 1.0 × 1.5 × 1.3 = 1.95.
        float m = 1.0f;
        if (leftArmDestroyed)  m *= 1.5f;
        if (rightArmDestroyed) m *= 1.3f;
        return m;
    }

    /**
     * Cumulative sway (destroyed > fracture). Fracture gives a smaller increment than destruction:
     *   LD=1.5, LF=1.25, RD=1.3, RF=1.15; clean arm contributes ×1.0. Both applied multiplicatively.
     */
    public static float swayMultiplier(boolean leftArmDestroyed, boolean rightArmDestroyed,
                                       boolean leftArmFractured, boolean rightArmFractured) {
        float m = 1.0f;
        // Each arm contributes once, at its worst state. Example: left fractured and right
        // destroyed gives 1.25 × 1.3 = 1.625.
        m *= leftArmDestroyed ? 1.5f : leftArmFractured ? 1.25f : 1.0f;
        m *= rightArmDestroyed ? 1.3f : rightArmFractured ? 1.15f : 1.0f;
        return m;
    }

    // ------------------------------------------------------------------
    // Reload speed — multipliers stack using overlap model
    // ------------------------------------------------------------------

    /** Destroyed-only variant; treats both arms as not fractured. */
    public static float reloadTicksMultiplier(boolean leftArmDestroyed, boolean rightArmDestroyed) {
        return reloadTicksMultiplier(leftArmDestroyed, rightArmDestroyed, false, false);
    }

    /**
     * Reload-time multiplier from arm state (destroyed > fracture > healthy).
     * Overlap rule: if both arms are destroyed — 2.2×; else if both are "bad" (destroyed or
     * fractured) — 1.8×; otherwise single-arm by worst of the two arms:
     *   LD=1.8, RD=1.67, RF=1.5, LF=1.4; healthy pair=1.0×.
     */
    public static float reloadTicksMultiplier(boolean leftArmDestroyed, boolean rightArmDestroyed,
                                              boolean leftArmFractured, boolean rightArmFractured) {
        // A destroyed arm also counts as bad.
        boolean leftBad = leftArmDestroyed || leftArmFractured;
        boolean rightBad = rightArmDestroyed || rightArmFractured;
        // Order matters here. This check must come before the both-bad check, or two destroyed
        // arms would return 1.8.
        if (leftArmDestroyed && rightArmDestroyed) return 2.2f;
        // This also covers one destroyed arm plus one fractured arm, which gives 1.8 rather than a
        // stacked value.
        if (leftBad && rightBad)                   return 1.8f;
        if (leftArmDestroyed)  return 1.8f;
        if (rightArmDestroyed) return 1.67f;
        // A right fracture outranks a left fracture: 1.5 against 1.4.
        if (rightBad)          return 1.5f;
        if (leftBad)           return 1.4f;
        return 1.0f;
    }
}
