/*
 * Holds the string keys under which reputation stats are recorded, as fixed constants plus helpers
 * that build keys at run time. The weapon-class and raw body-part helpers only concatenate, so
 * their output follows whatever string the caller passes in. The level-bracket and BodyPart
 * helpers instead map many inputs onto a small fixed set of keys.
 */
package syvilor.reputation;

import syvilor.medical.BodyPart;

/**
 * Well-known stat keys used across the mod.
 */
public final class StatKeys {

    /**
     * A private constructor keeps this holder of static keys from being instantiated.
     */
    private StatKeys() {}

    // === Service ===
    public static final String REGISTERED_AT = "registered_at";
    public static final String LAST_SESSION = "last_session";

    // === Progression XP sources ===
    public static final String XP_KILL = "xp_kill";
    public static final String XP_LOOTING = "xp_looting";
    public static final String XP_HEALING = "xp_healing";
    public static final String XP_SURVIVAL = "xp_survival";

    // === Raid outcomes ===
    public static final String RUN_THROUGHS = "run_throughs";
    public static final String EXTRACTS = "extracts";
    public static final String SURVIVAL_STREAK = "survival_streak";
    public static final String LONGEST_SURVIVAL_STREAK = "longest_survival_streak";
    public static final String LONGEST_SURVIVAL_TIME = "longest_survival_time";
    public static final String FATAL_HITS = "fatal_hits";

    // === Kills / Combat ===
    public static final String HEADSHOTS = "headshots";
    public static final String LONG_HEADSHOT_KILLS = "long_headshot_kills";
    public static final String LONGEST_SHOT = "longest_shot";
    public static final String KILL_STREAK = "kill_streak";
    public static final String LONGEST_KILL_STREAK = "longest_kill_streak";
    public static final String MOST_KILLS_IN_RAID = "most_kills_in_raid";

    // === Kills by threat type ===
    public static final String KILLS_PMC = "kills_pmc";
    public static final String KILLS_SCAV = "kills_scav";
    public static final String KILLS_BEAR = "kills_bear";
    public static final String KILLS_USEC = "kills_usec";
    public static final String MELEE_KILLS = "kills_melee";

    // === Dynamic kill keys: "kills_weapon_<class>", "kills_level_<bracket>" ===
    public static String killsWithWeapon(String weaponClass) { return "kills_weapon_" + weaponClass; }
    /**
     * Checks run from the lowest bracket up, so the first upper bound that holds wins. For
     * example, 25 fails "<= 10", passes "<= 30" and yields "kills_level_11_30". Zero and negative
     * levels land in the first bracket, and anything from 100 up returns "kills_level_100".
     */
    public static String killsAgainstLevel(int level) {
        // Brackets: 0-10, 11-30, 31-50, 51-70, 71-99, 100+
        if (level <= 10) return "kills_level_0_10";
        if (level <= 30) return "kills_level_11_30";
        if (level <= 50) return "kills_level_31_50";
        if (level <= 70) return "kills_level_51_70";
        if (level <= 99) return "kills_level_71_99";
        return "kills_level_100";
    }

    // === Medical events ===
    public static final String DAMAGE_PART_HEAD = "damage_part_HEAD";
    public static final String DAMAGE_PART_THORAX = "damage_part_THORAX";
    public static final String DAMAGE_PART_STOMACH = "damage_part_STOMACH";
    public static final String DAMAGE_PART_ARMS = "damage_part_ARMS";
    public static final String DAMAGE_PART_LEGS = "damage_part_LEGS";
    /**
     * Left and right limbs fold into one key, so LEFT_ARM and RIGHT_ARM both give
     * "damage_part_ARMS", which equals DAMAGE_PART_ARMS. The switch expression must cover every
     * BodyPart constant to compile, and a null part throws NullPointerException.
     */
    public static String damageToPart(BodyPart part) {
        String s = switch (part) {
            case HEAD -> "HEAD";
            case THORAX -> "THORAX";
            case STOMACH -> "STOMACH";
            case LEFT_ARM, RIGHT_ARM -> "ARMS";
            case LEFT_LEG, RIGHT_LEG -> "LEGS";
        };
        return "damage_part_" + s;
    }
    public static final String BLOOD_LOST = "blood_lost";
    public static final String CONCUSSIONS = "concussions";
    public static final String DEHYDRATIONS = "dehydrations";
    public static final String EXHAUSTIONS = "exhaustions";
    public static final String FOOD_CONSUMED = "food_consumed";
    public static final String DRINKS_CONSUMED = "drinks_consumed";
    public static final String MEDICINE_USED = "medicine_used";
    public static final String PAINKILLERS_USED = "painkillers_used";

    // === Distance (stored in cm) ===
    public static final String DISTANCE_CM = "distance_cm";

    // === Currency ===
    public static final String USD_FOUND = "usd_found";
    public static final String EUR_FOUND = "eur_found";

    // === Looting ===
    public static final String BODIES_LOOTED = "bodies_looted";
    public static final String WEAPONS_FOUND = "weapons_found";
    public static final String MODS_FOUND = "mods_found";
    public static final String PROVISIONS_FOUND = "provisions_found";
    public static final String KEYS_FOUND = "keys_found";
    public static final String BARTER_FOUND = "barter_found";
    public static final String EQUIPMENT_FOUND = "equipment_found";

    /** Damage-part stat key for a raw body part name. */
    public static String damageToPart(String bodyPart) {
        return "damage_part_" + bodyPart;
    }
}
