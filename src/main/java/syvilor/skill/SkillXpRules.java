package syvilor.skill;

import syvilor.items.firearm.WeaponClass;

/**
 * All Progression Skills XP grant amounts. Pure constants and a lookup
 * method; award sites pass these to {@link SkillManager#award}.
 */
public final class SkillXpRules {
    /**
     * Per-tick grants are 1, so XP grows with time spent in that state. Event grants are larger
     * lump sums.
     */
    public static final int ENDURANCE_PER_DRAIN_TICK = 1;
    public static final int STRENGTH_PER_HEAVY_TICK = 1;
    public static final int STRESS_PER_PAIN_TICK = 1;
    public static final int COVERT_PER_SNEAK_TICK = 1;
    public static final int HEALTH_PER_HP_HEALED = 1;
    public static final int VITALITY_PER_WOUND_TREATED = 5;
    public static final int SURGERY_PER_REVIVE = 10;
    public static final int METABOLISM_PER_CONSUMABLE = 4;
    public static final int IMMUNITY_PER_MEDICINE = 4;
    public static final int MAG_DRILLS_PER_RELOAD = 3;
    public static final int SEARCH_PER_CONTAINER = 4;
    public static final int ATTENTION_PER_ITEM_LOOTED = 1;
    public static final int ATTENTION_PER_ITEM_REVEALED = 1;
    public static final int MELEE_PER_HIT = 1;
    public static final int THROWABLES_PER_THROW = 2;
    public static final int VESTS_PER_DURABILITY_LOST = 1;
    public static final int WEAPON_MAINTENANCE_PER_SHOT = 1;
    /** Per-weapon-class hit XP scale. */
    public static final int WEAPON_HIT_XP_SCALE = 2;
    public static final int CRAFTING_PER_CRAFT = 20;
    public static final int HIDEOUT_PER_CRAFT = 4;
    /** Hideout Management XP per hideout upgrade; far more than {@link #HIDEOUT_PER_CRAFT}. */
    public static final int HIDEOUT_PER_UPGRADE = 60;
    public static final int CHARISMA_PER_TRADE = 5;
    public static final int PERCEPTION_PER_RAID = 30;

    private SkillXpRules() {
    }

    /**
     * Maps a weapon class to the handling skill whose XP it grows, or
     * {@code null} for a {@code null} class. Assault rifles and assault
     * carbines share {@link Skill#ASSAULT_RIFLES}.
     */
    public static Skill forWeaponClass(WeaponClass weaponClass) {
        // SkillEffects reads a null result as level 0 and never elite.
        if (weaponClass == null) {
            return null;
        }

        // This switch expression over the enum has no default. Adding a WeaponClass constant
        // without a case here stops it compiling.
        return switch (weaponClass) {
            case PISTOL -> Skill.PISTOLS;
            case SMG -> Skill.SUBMACHINE_GUNS;
            case SHOTGUN -> Skill.SHOTGUNS;
            // Carbines feed this skill, but SkillEffects gives handling bonuses only to the
            // ASSAULT_RIFLE class.
            case ASSAULT_RIFLE, ASSAULT_CARBINE -> Skill.ASSAULT_RIFLES;
            case DMR -> Skill.DMRS;
            case SNIPER -> Skill.BOLT_ACTION_RIFLES;
            case MACHINE_GUN -> Skill.LIGHT_MACHINE_GUNS;
        };
    }
}
