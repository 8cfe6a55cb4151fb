package syvilor.skill;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-skill XP, levels 0–{@link #MAX_LEVEL}. Growing cost curve
 * (400 → 440 → 484 → ...): each level costs {@link #LEVEL_COST_GROWTH} times the previous one,
 * and a single large {@link #addXp} call can climb several levels at once.
 */
public class SkillData {

    /** Skill tops out here. */
    public static final int MAX_LEVEL = 51;

    /** XP cost to go from level 0 to 1. */
    private static final int BASE_LEVEL_COST = 400;

    /** Each level costs this much more than the previous one. */
    private static final float LEVEL_COST_GROWTH = 1.1f;

    /** Cumulative XP needed to reach each level: index = level, value = total XP floor. */
    private static final int[] XP_TO_REACH = buildCurve();

    /**
     * table[0] stays 0. Each cost is rounded separately while the float keeps compounding: 400,
     * 440, 484, 532, giving totals 400, 840, 1324, 1856.
     */
    private static int[] buildCurve() {
        int[] table = new int[MAX_LEVEL + 1];
        float cost = BASE_LEVEL_COST;
        for (int level = 1; level <= MAX_LEVEL; level++) {
            table[level] = table[level - 1] + Math.round(cost);
            cost *= LEVEL_COST_GROWTH;
        }
        return table;
    }

    private final int[] xp = new int[Skill.values().length];

    public int getXp(Skill skill) {
        return xp[skill.ordinal()];
    }

    /** Adds XP (a lump sum can span multiple levels), returns levels gained. */
    public int addXp(Skill skill, int amount) {
        // Zero and negative amounts are ignored, so XP only drops through setXp or load.
        if (amount <= 0) return 0;
        int before = getLevel(skill);
        // Capped at the max-level total; any excess is discarded.
        xp[skill.ordinal()] = Math.min(xp[skill.ordinal()] + amount, XP_TO_REACH[MAX_LEVEL]);
        return getLevel(skill) - before;
    }

    /** Sets XP directly, clamped between 0 and the max-level total. */
    public void setXp(Skill skill, int amount) {
        xp[skill.ordinal()] = Math.max(0, Math.min(amount, XP_TO_REACH[MAX_LEVEL]));
    }

    public int getLevel(Skill skill) {
        int cur = xp[skill.ordinal()];
        // The first threshold met from the top is the level; 840 XP gives level 2.
        for (int level = MAX_LEVEL; level >= 0; level--) {
            if (cur >= XP_TO_REACH[level]) return level;
        }
        // Reached only for negative XP, which load copies in without clamping.
        return 0;
    }

    /** XP accumulated inside the current level. */
    public int getXpIntoLevel(Skill skill) {
        return xp[skill.ordinal()] - XP_TO_REACH[getLevel(skill)];
    }

    /** XP span of the current level (0 when maxed). */
    public int getXpForNextLevel(Skill skill) {
        int level = getLevel(skill);
        if (level >= MAX_LEVEL) return 0;
        return XP_TO_REACH[level + 1] - XP_TO_REACH[level];
    }

    /** Fraction toward {@link #MAX_LEVEL}: 0.0 at level 0, 1.0 at max. Scales bonuses. */
    public float getProgress(Skill skill) {
        // Based on level, not XP, so bonuses step once per level; level 25 gives about 0.49.
        return getLevel(skill) / (float) MAX_LEVEL;
    }

    /** Current bonus this skill grants (progress × the skill's max bonus). */
    public float getBonus(Skill skill) {
        return skill.maxBonus * getProgress(skill);
    }

    /** Multiplier for effects that should weaken with skill (e.g. 0.6 at full bonus). */
    public float reductionMultiplier(Skill skill) {
        return 1.0f - getBonus(skill);
    }

    /** Multiplier for effects that should strengthen with skill (e.g. 1.4 at full bonus). */
    public float gainMultiplier(Skill skill) {
        return 1.0f + getBonus(skill);
    }

    public int[] snapshot() {
        // Returns a copy so callers cannot change stored XP.
        return xp.clone();
    }

    public void load(int[] incoming) {
        // Positional by ordinal: a shorter array leaves later skills untouched, extra entries are
        // dropped, and values are not clamped.
        System.arraycopy(incoming, 0, xp, 0, Math.min(incoming.length, xp.length));
    }

    // === Persistence ===

    public static final Codec<SkillData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.listOf().optionalFieldOf("skills", List.of()).forGetter(d -> {
                // Names are written alongside XP so decoding matches by name, not position.
                List<String> names = new ArrayList<>();
                for (Skill s : Skill.values()) names.add(s.name());
                return names;
            }),
            Codec.INT.listOf().optionalFieldOf("xp", List.of()).forGetter(d -> {
                List<Integer> values = new ArrayList<>();
                for (int v : d.xp) values.add(v);
                return values;
            })
    ).apply(inst, (names, values) -> {
        SkillData data = new SkillData();
        // Pairs entries up to the shorter list; unknown names are skipped and setXp clamps each
        // value. Missing fields decode as empty lists, leaving all XP at 0.
        for (int i = 0; i < names.size() && i < values.size(); i++) {
            Skill s = Skill.byName(names.get(i));
            if (s != null) data.setXp(s, values.get(i));
        }
        return data;
    }));
}
