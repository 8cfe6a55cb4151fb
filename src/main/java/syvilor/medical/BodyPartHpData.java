package syvilor.medical;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;

/**
 * Per-body-part HP for an entity. Each part has a {@code maxHp}: starts at full and can be
 * reduced by a random 28–40% (e.g. on fracture), never below {@link #MIN_MAX_HP}.
 * Also tracks fracture, bleed and fresh-wound state per part.
 */
public class BodyPartHpData {

    /** Per-part current HP in the range 0..{@code maxHp[i]}, indexed by {@link BodyPart#ordinal()}. */
    private final float[] hp;

    /** Per-part effective max HP. Starts at {@link BodyPart#maxHp}; reduced by {@link #reduceMaxHp}. */
    private final float[] maxHp;

    /**
     * Bit i set means the part with ordinal i is fractured.
     */
    private int fractureMask;
    /** Bleed severity lives in two parallel bitmasks: a bit set in {@code lightBleedMask}
     * is LIGHT-bleeding, a bit set in {@code heavyBleedMask} is HEAVY. The setter strips
     * the opposite bit on every write. */
    private int lightBleedMask;
    private int heavyBleedMask;

    /** Remaining fresh-wound ticks per part. Expired by {@link #tickFreshWounds(int)};
     * reset to 0 by {@link #setBleedLevel(BodyPart, BleedLevel)} with a non-NONE level.
     * Persisted by the codec. */
    private final int[] freshWoundTicks;

    public BodyPartHpData() {
        BodyPart[] parts = BodyPart.values();
        this.hp = new float[parts.length];
        this.maxHp = new float[parts.length];
        this.freshWoundTicks = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            this.hp[i] = parts[i].maxHp;
            this.maxHp[i] = parts[i].maxHp;
        }
        this.fractureMask = 0;
    }

    private BodyPartHpData(float[] hp, float[] maxHp, int fractureMask, int lightBleedMask,
            int heavyBleedMask, int[] freshWoundTicks) {
        // Inputs are cloned so this instance owns its arrays.
        this.hp = hp.clone();
        this.maxHp = maxHp.clone();
        this.fractureMask = fractureMask;
        this.lightBleedMask = lightBleedMask;
        this.heavyBleedMask = heavyBleedMask;
        this.freshWoundTicks = freshWoundTicks.clone();
    }

    public float get(BodyPart part) {
        return hp[part.ordinal()];
    }

    /** Effective max HP of the part. */
    public float getMax(BodyPart part) {
        return maxHp[part.ordinal()];
    }

    /** Returns a clone of the per-part max HP array, indexed by {@link BodyPart#ordinal()}. */
    public float[] maxHpSnapshot() {
        return maxHp.clone();
    }

    public void set(BodyPart part, float value) {
        // Clamped to 0..current max: overkill leaves exactly 0, and healing stops at the reduced
        // max.
        hp[part.ordinal()] = Math.max(0F, Math.min(value, maxHp[part.ordinal()]));
    }

    /** Floor of effective maxHP per part — reductions can never push it lower. */
    private static final float MIN_MAX_HP = 10F;

    /**
     * Reduces {@code part}'s effective max HP by a random fraction in [{@code SURV12_REDUCTION_MIN},
     * {@code SURV12_REDUCTION_MAX}] (28-40% by default). If the part's current HP exceeded
     * the new max, it's clamped down.
     */
    public void reduceMaxHp(BodyPart part, RandomSource rng) {
        reduceMaxHp(part, rng, 1.0F);
    }

    /**
     * Same as {@link #reduceMaxHp(BodyPart, RandomSource)} but multiplies the random
     * reduction by {@code penaltyMultiplier}. A multiplier of 0 leaves max HP intact;
     * 1 keeps the default 28-40% range.
     */
    public void reduceMaxHp(BodyPart part, RandomSource rng, float penaltyMultiplier) {
        int i = part.ordinal();
        // With a roll of 0.5 and multiplier 1, pct = 0.28 + 0.5 * 0.12 = 0.34. A negative
        // multiplier counts as 0. A multiplier above 2.5 can push pct past 1, and then the floor
        // below applies.
        float pct = (SURV12_REDUCTION_MIN + rng.nextFloat() * (SURV12_REDUCTION_MAX - SURV12_REDUCTION_MIN))
                * Math.max(0F, penaltyMultiplier);
        // Cuts compound on the current max, not the base: two 34% cuts on a 60 max give 39.6, then
        // about 26.1. The result is never below 10.
        maxHp[i] = Math.max(MIN_MAX_HP, maxHp[i] * (1F - pct));
        // HP is only lowered to fit the new max, never raised.
        hp[i] = Math.min(hp[i], maxHp[i]);
    }

    /** Minimum max-HP reduction (28%). */
    private static final float SURV12_REDUCTION_MIN = 0.28F;
    /** Maximum max-HP reduction (40%). */
    private static final float SURV12_REDUCTION_MAX = 0.40F;

    public boolean isFractured(BodyPart part) {
        return (fractureMask & (1 << part.ordinal())) != 0;
    }

    public void setFractured(BodyPart part, boolean fractured) {
        if (fractured) {
            fractureMask |= 1 << part.ordinal();
        } else {
            fractureMask &= ~(1 << part.ordinal());
        }
    }

    public int getFractureMask() {
        return fractureMask;
    }

    /** {@code HEAVY} wins if both bits are somehow set. */
    public BleedLevel getBleedLevel(BodyPart part) {
        int bit = 1 << part.ordinal();
        if ((heavyBleedMask & bit) != 0) return BleedLevel.HEAVY;
        if ((lightBleedMask & bit) != 0) return BleedLevel.LIGHT;
        return BleedLevel.NONE;
    }

    /** Sets the bleed level, stripping the bit from the OTHER mask so a part can never
     * be simultaneously LIGHT and HEAVY. Passing {@link BleedLevel#NONE} clears both.
     *
     * <p>A non-NONE level also clears the part's fresh-wound timer. */
    public void setBleedLevel(BodyPart part, BleedLevel level) {
        int bit = 1 << part.ordinal();
        // Both bits are cleared first, so after the write at most one mask holds this part's bit.
        lightBleedMask &= ~bit;
        heavyBleedMask &= ~bit;
        if (level == BleedLevel.LIGHT) lightBleedMask |= bit;
        else if (level == BleedLevel.HEAVY) heavyBleedMask |= bit;
        if (level != BleedLevel.NONE) freshWoundTicks[part.ordinal()] = 0;
    }

    public boolean hasFreshWound(BodyPart part) {
        return freshWoundTicks[part.ordinal()] > 0;
    }

    public int getFreshWoundTicks(BodyPart part) {
        return freshWoundTicks[part.ordinal()];
    }

    public void setFreshWound(BodyPart part, int ticks) {
        // A negative duration is stored as 0, which means no fresh wound.
        freshWoundTicks[part.ordinal()] = Math.max(0, ticks);
    }

    /** Bitmask of body parts with an active fresh-wound timer. */
    public int getFreshWoundMask() {
        int mask = 0;
        for (BodyPart part : BodyPart.values()) {
            if (freshWoundTicks[part.ordinal()] > 0) mask |= 1 << part.ordinal();
        }
        return mask;
    }

    /** Decrements every active fresh-wound timer by {@code ticks} and zeroes any that
     * reach 0 (expired). Returns true when at least one expired this call. */
    public boolean tickFreshWounds(int ticks) {
        boolean expired = false;
        for (int i = 0; i < freshWoundTicks.length; i++) {
            if (freshWoundTicks[i] > 0) {
                // This can go below zero when ticks exceeds the remainder, and is then zeroed.
                // Timers already at 0 are skipped, so only active timers can report expiry.
                freshWoundTicks[i] -= ticks;
                if (freshWoundTicks[i] <= 0) {
                    freshWoundTicks[i] = 0;
                    expired = true;
                }
            }
        }
        return expired;
    }

    public boolean isBleeding(BodyPart part) {
        return getBleedLevel(part) != BleedLevel.NONE;
    }

    public int getLightBleedMask() {
        return lightBleedMask;
    }

    public int getHeavyBleedMask() {
        return heavyBleedMask;
    }

    public float[] snapshot() {
        return hp.clone();
    }

    public float totalHp() {
        float total = 0;
        for (float f : hp) total += f;
        return total;
    }

    public float totalMaxHp() {
        float total = 0;
        for (float f : maxHp) total += f;
        return total;
    }

    /**
     * Lists are written in ordinal order, so reordering BodyPart changes which part a saved value
     * loads into.
     */
    public static final Codec<BodyPartHpData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.FLOAT.listOf().fieldOf("hp").forGetter(d -> {
                List<Float> list = new ArrayList<>();
                for (float f : d.hp) list.add(f);
                return list;
            }),
            // Optional: a missing max_hp defaults to the enum max.
            Codec.FLOAT.listOf().optionalFieldOf("max_hp", List.of()).forGetter(d -> {
                List<Float> list = new ArrayList<>();
                for (float f : d.maxHp) list.add(f);
                return list;
            }),
            Codec.INT.optionalFieldOf("fracture_mask", 0).forGetter(d -> d.fractureMask),
            Codec.INT.optionalFieldOf("light_bleed_mask", 0).forGetter(d -> d.lightBleedMask),
            Codec.INT.optionalFieldOf("heavy_bleed_mask", 0).forGetter(d -> d.heavyBleedMask),
            Codec.INT.listOf().optionalFieldOf("fresh_wound_ticks", List.of()).forGetter(d -> {
                List<Integer> list = new ArrayList<>();
                for (int i : d.freshWoundTicks) list.add(i);
                return list;
            })
    ).apply(inst, (hpList, maxHpList, fm, lm, hm, fwList) -> {
        BodyPart[] parts = BodyPart.values();
        float[] arr = new float[parts.length];
        float[] maxArr = new float[parts.length];
        int[] fwArr = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Short lists fall back per part: a missing max uses the enum max, and a missing HP
            // starts at that max. Saved HP above the max is cut down. Entries past the part count
            // are ignored.
            maxArr[i] = i < maxHpList.size() ? maxHpList.get(i) : parts[i].maxHp;
            arr[i] = i < hpList.size() ? Math.min(hpList.get(i), maxArr[i]) : maxArr[i];
            // Missing entries default to 0; negative ones are clamped to 0.
            fwArr[i] = i < fwList.size() ? Math.max(0, fwList.get(i)) : 0;
        }
        // Masks load as stored. If both bleed bits are set for a part, getBleedLevel reports
        // HEAVY.
        return new BodyPartHpData(arr, maxArr, fm, lm, hm, fwArr);
    }));
}
