package syvilor.medical;

/**
 * Damage dealt to a part that is already at 0 HP is scaled by a per-part ratio and
 * redistributed evenly across the other alive parts.
 */
public final class DamageOverflow {

    private DamageOverflow() {}

    /** Redistribution ratio for damage dealt to a destroyed part (a value above 1.0
     * passes on more than the incoming damage). Head and thorax pass nothing on. */
    private static float overflowRatio(BodyPart destroyedPart) {
        return switch (destroyedPart) {
            // Arms: 49%
            case LEFT_ARM, RIGHT_ARM -> 0.49F;
            // Legs: 70%
            case LEFT_LEG, RIGHT_LEG -> 0.70F;
            // Stomach: 105%
            case STOMACH -> 1.05F;
            case HEAD, THORAX -> 0.0F;
        };
    }

    /**
     * Applies {@code damage} to {@code part}. If the part is already at 0, the scaled
     * damage is handed to the other alive parts instead.
     */
    public static void apply(BodyPartHpData data, BodyPart part, float damage) {
        // A live part takes the whole hit even past its remaining HP. The clamp drops the excess
        // rather than passing it on.
        if (data.get(part) > 0F) {
            // Not dead — no overflow, just deduct damage.
            data.set(part, data.get(part) - damage);
            return;
        }
        // Already dead; the entire damage is redistributed from this part.
        float ratio = overflowRatio(part);
        // Head and thorax stop here, so further hits to them at 0 HP deal nothing.
        if (ratio <= 0F) return;

        // Distribute damage * ratio evenly across all currently-alive parts other than 'this part'.
        int aliveCount = 0;
        for (BodyPart p : BodyPart.values()) {
            if (p != part && data.get(p) > 0F) aliveCount++;
        }
        // With no other part alive, the damage is dropped.
        if (aliveCount == 0) return;
        // 20 damage to a dead stomach with 5 other alive parts gives 20 * 1.05 / 5 = 4.2 each.
        float perTarget = (damage * ratio) / aliveCount;
        for (BodyPart p : BodyPart.values()) {
            if (p == part) continue;
            if (data.get(p) <= 0F) continue;
            // Redistribution is one level deep: a target driven to 0 here keeps no remainder and
            // nothing overflows again.
            data.set(p, data.get(p) - perTarget);
        }
    }
}
