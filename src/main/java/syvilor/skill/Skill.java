/*
 * Enumerates the trainable skills, each tagged with a SkillCategory, a display name and the
 * largest bonus fraction it can reach. SkillData keeps XP in an int array indexed by ordinal, so
 * snapshot and load depend on the declaration order here. Its codec instead stores constant names
 * and resolves them back through byName. A skill's bonus scales linearly from 0 up to maxBonus as
 * its level rises.
 */
package syvilor.skill;

import java.util.Locale;

public enum Skill {
    // === Physical ===
    ENDURANCE       (SkillCategory.PHYSICAL, "Endurance", 0.40f),
    HEALTH          (SkillCategory.PHYSICAL, "Health", 0.25f),
    IMMUNITY        (SkillCategory.PHYSICAL, "Immunity", 0.30f),
    METABOLISM      (SkillCategory.PHYSICAL, "Metabolism", 0.35f),
    STRENGTH        (SkillCategory.PHYSICAL, "Strength", 0.40f),
    STRESS_RESISTANCE(SkillCategory.PHYSICAL, "Stress Resistance", 0.30f),
    VITALITY        (SkillCategory.PHYSICAL, "Vitality", 0.35f),

    // === Combat ===
    AIM_DRILLS          (SkillCategory.COMBAT, "Aim Drills", 0.30f),
    ASSAULT_RIFLES      (SkillCategory.COMBAT, "Assault Rifles", 0.25f),
    BOLT_ACTION_RIFLES  (SkillCategory.COMBAT, "Bolt-action Rifles", 0.25f),
    DMRS                (SkillCategory.COMBAT, "DMRs", 0.25f),
    HEAVY_MACHINE_GUNS  (SkillCategory.COMBAT, "Heavy Machine Guns", 0.25f),
    LIGHT_MACHINE_GUNS  (SkillCategory.COMBAT, "Light Machine Guns", 0.25f),
    MELEE               (SkillCategory.COMBAT, "Melee", 0.30f),
    PISTOLS             (SkillCategory.COMBAT, "Pistols", 0.25f),
    REVOLVERS           (SkillCategory.COMBAT, "Revolvers", 0.25f),
    GRENADE_LAUNCHERS   (SkillCategory.COMBAT, "Grenade Launchers", 0.25f),
    SHOTGUNS            (SkillCategory.COMBAT, "Shotguns", 0.25f),
    SUBMACHINE_GUNS     (SkillCategory.COMBAT, "Submachine Guns", 0.25f),
    THROWABLES          (SkillCategory.COMBAT, "Throwables", 0.30f),
    TROUBLESHOOTING     (SkillCategory.COMBAT, "Troubleshooting", 0.30f),
    UNDERBARREL_LAUNCHERS(SkillCategory.COMBAT, "Underbarrel Launchers", 0.25f),

    // === Practical ===
    COVERT_MOVEMENT       (SkillCategory.PRACTICAL, "Covert Movement", 0.35f),
    CRAFTING              (SkillCategory.PRACTICAL, "Crafting", 0.30f),
    HEAVY_VESTS           (SkillCategory.PRACTICAL, "Heavy Vests", 0.30f),
    HIDEOUT_MANAGEMENT    (SkillCategory.PRACTICAL, "Hideout Management", 0.30f),
    LIGHT_VESTS           (SkillCategory.PRACTICAL, "Light Vests", 0.30f),
    MAG_DRILLS            (SkillCategory.PRACTICAL, "Mag Drills", 0.35f),
    SEARCH                (SkillCategory.PRACTICAL, "Search", 0.40f),
    SURGERY               (SkillCategory.PRACTICAL, "Surgery", 0.35f),
    WEAPON_MAINTENANCE    (SkillCategory.PRACTICAL, "Weapon Maintenance", 0.30f),

    // === Mental ===
    ATTENTION   (SkillCategory.MENTAL, "Attention", 0.30f),
    CHARISMA    (SkillCategory.MENTAL, "Charisma", 0.20f),
    INTELLECT   (SkillCategory.MENTAL, "Intellect", 0.25f),
    PERCEPTION  (SkillCategory.MENTAL, "Perception", 0.30f);

    /**
     * The group the skill belongs to, which supplies the category display name and color.
     */
    public final SkillCategory category;
    /**
     * Human-readable label, separate from the constant name used for lookups, icons and saved
     * data.
     */
    public final String displayName;
    /** Maximum bonus this skill can grant at max level (as a fraction). */
    public final float maxBonus;

    Skill(SkillCategory category, String displayName, float maxBonus) {
        this.category = category;
        this.displayName = displayName;
        this.maxBonus = maxBonus;
    }

    /** Resource path to this skill's icon. */
    public String iconPath() {
        // Lowercases the constant name, so STRESS_RESISTANCE maps to
        // "textures/gui/skill/stress_resistance.png". Locale.ROOT keeps the result the same
        // whatever the default locale is.
        return "textures/gui/skill/" + name().toLowerCase(Locale.ROOT) + ".png";
    }

    /**
     * A linear, case-sensitive match on the constant name. Unknown names return null rather than
     * throwing, which lets the SkillData codec skip entries it can't resolve.
     */
    public static Skill byName(String name) {
        for (Skill s : values()) if (s.name().equals(name)) return s;
        return null;
    }
}
