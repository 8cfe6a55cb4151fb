/*
 * Defines each hideout module with its display name, highest level, icon color, description and
 * the module levels that must be reached first. isPrerequisiteMet checks those levels against a
 * HideoutData, which also supplies a total level for modules that set a minimum. getSerializedName
 * and byName map constants to lower-case strings and back, for storage or lookup by text.
 */
package syvilor.hideout;

import net.minecraft.network.chat.Component;

public enum HideoutModuleType {
    /**
     * Arguments are display name, max level, a packed int color whose top byte is 0xFF here,
     * description, then any number of prerequisites.
     */
    SECURITY("Security", 3, 0xFFC0392B, "Provides base security for hideout"),
    /**
     * Each prerequisite names a constant declared above it. Constants are static fields set up in
     * declaration order, so referring to a later constant by simple name would not compile; keep
     * this order when adding or moving entries.
     */
    GENERATOR("Generator", 3, 0xFFDAA520, "Provides power to modules; +2 fuel slots per level",
            new Prerequisite(SECURITY, 1)),
    WORKBENCH("Workbench", 3, 0xFF4A90D9, "Craft weapons & attachments; unlocks modding & weapon repair"),
    MED_STATION("Med Station", 3, 0xFFE74C3C, "Craft medical supplies; health regen +27.4 HP/hr per level"),
    KITCHEN("Nutrition Unit", 3, 0xFF2ECC71, "Craft food & drinks; energy regen +6 EP/hr per level",
            new Prerequisite(GENERATOR, 1)),
    LAVATORY("Lavatory", 3, 0xFF8E44AD, "Craft barter items; reduces armor repair cost"),
    STASH("Stash", 4, 0xFFE67E22, "Expands stash by 11x14 rows per level"),
    VENTS("Vents", 3, 0xFFAED6F1, "Improves air quality & recovery"),
    AIR_FILTERING("Air Filtering Unit", 1, 0xFF3498DB, "Requires FP-100 filter absorber; boosts Physical skill leveling by 40%",
            new Prerequisite(GENERATOR, 3), new Prerequisite(VENTS, 3)),
    INTELLIGENCE_CENTER("Intelligence Center", 3, 0xFF5DADE2, "Crafts intel items; Scav cooldown -15% & quest money +5% per level",
            new Prerequisite(SECURITY, 2), new Prerequisite(VENTS, 1), new Prerequisite(GENERATOR, 1), new Prerequisite(WORKBENCH, 1)),
    BITCOIN_FARM("Bitcoin Farm", 3, 0xFFF1C40F, "Requires Graphics card; farms Physical Bitcoin",
            new Prerequisite(INTELLIGENCE_CENTER, 2)),
    WATER_COLLECTOR("Water Collector", 3, 0xFF5DADE2, "Passive water generation; hydration regen +6 WP/hr per level",
            new Prerequisite(SECURITY, 1)),
    REST_SPACE("Rest Space", 3, 0xFF00BFA5, "Passive energy & health recovery; negative effects removal -10% per level",
            new Prerequisite(VENTS, 1)),
    ILLUMINATION("Illumination", 3, 0xFFF9E79F, "Adds illumination options: candles, bulbs, gas lamps"),
    SHOOTING_RANGE("Shooting Range", 3, 0xFFD35400, "Test firearms & practice; improves weapon skills",
            new Prerequisite(ILLUMINATION, 1)),
    BOOZE_GENERATOR("Booze Generator", 1, 0xFFF39C12, "Craft Bottle of Fierce Hatchling moonshine",
            new Prerequisite(WATER_COLLECTOR, 3), new Prerequisite(KITCHEN, 3)),
    CULTIST_CIRCLE("Cultist Circle", 3, 0xFF9B59B6, "Mystical rituals & prophecies",
            new Prerequisite(SECURITY, 1)),
    DEFECTIVE_WALL("Defective Wall", 6, 0xFFA0522D, "Repair wall penalties; final level boosts fuel, recovery, raid EXP, and Physical skill leveling",
            new Prerequisite(MED_STATION, 1), new Prerequisite(WATER_COLLECTOR, 1)),
    GEAR_RACK("Gear Rack", 3, 0xFF808080, "Displays equipment on a mannequin; +1 mannequin per level",
            new Prerequisite(DEFECTIVE_WALL, 6), new Prerequisite(ILLUMINATION, 2)),
    HALL_OF_FAME("Hall of Fame", 3, 0xFFFFD700, "Stores dogtags & trophies; Combat skill leveling boost"),
    HEATING("Heating", 3, 0xFFE74C3C, "Energy regen +2.4 EP/hr per level"),
    GYM("Gym", 1, 0xFFE91E63, "Unlocks training to level up Strength & Endurance skills",
            new Prerequisite(DEFECTIVE_WALL, 6), new Prerequisite(ILLUMINATION, 2), new Prerequisite(VENTS, 2)),
    /**
     * The extra 5 selects the second constructor. LIBRARY then needs REST_SPACE at level 3 and
     * also a HideoutData total level of at least 5.
     */
    LIBRARY("Library", 1, 0xFF6C3483, "Additional raid EXP +15%; Practical skill leveling +30%", 5,
            new Prerequisite(REST_SPACE, 3)),
    SCAV_CASE("Scav Case", 1, 0xFF95A5A6, "Send scavs to find random loot; tiered costs with varying returns",
            new Prerequisite(INTELLIGENCE_CENTER, 2)),
    SOLAR_POWER("Solar Power", 1, 0xFFF1C40F, "Fuel consumption -50%",
            new Prerequisite(GENERATOR, 3), new Prerequisite(WORKBENCH, 3)),
    WEAPON_RACK("Weapon Rack", 3, 0xFF566573, "Additional weapon storage; up to 3 favorite weapons on profile",
            new Prerequisite(ILLUMINATION, 3), new Prerequisite(STASH, 2)),
    CHRISTMAS_TREE("Christmas Tree", 1, 0xFF27AE60, "Adds the Christmas lights illumination option",
            new Prerequisite(GENERATOR, 1));

    /**
     * Met when the named module's current level is at least level.
     */
    public record Prerequisite(HideoutModuleType module, int level) {}

    private final String displayName;
    private final int maxLevel;
    private final int iconColor;
    private final String description;
    /**
     * getPrerequisites returns this array as is, so every caller sees the same instance.
     */
    private final Prerequisite[] prerequisites;
    /**
     * 0 means no total-level requirement; LIBRARY is the only constant that passes a nonzero
     * value.
     */
    private final int minTotalLevel;

    /**
     * With no prerequisites, varargs yields an empty array rather than null, so hasPrerequisite
     * returns false and the loop in isPrerequisiteMet does nothing.
     */
    HideoutModuleType(String displayName, int maxLevel, int iconColor, String description, Prerequisite... prerequisites) {
        this(displayName, maxLevel, iconColor, description, 0, prerequisites);
    }

    HideoutModuleType(String displayName, int maxLevel, int iconColor, String description, int minTotalLevel, Prerequisite... prerequisites) {
        this.displayName = displayName;
        this.maxLevel = maxLevel;
        this.iconColor = iconColor;
        this.description = description;
        this.prerequisites = prerequisites;
        this.minTotalLevel = minTotalLevel;
    }

    public String getDisplayName() { return displayName; }
    public int getMaxLevel() { return maxLevel; }
    public int getIconColor() { return iconColor; }
    public String getDescription() { return description; }
    public Component getDisplayComponent() { return Component.literal(displayName); }
    public Prerequisite[] getPrerequisites() { return prerequisites; }
    public int getMinTotalLevel() { return minTotalLevel; }
    public boolean hasMinTotalLevel() { return minTotalLevel > 0; }
    public boolean hasPrerequisite() { return prerequisites.length > 0; }

    /**
     * Fails on the first prerequisite below its level, then on the total-level minimum. Example:
     * KITCHEN with GENERATOR at 0 fails, since 0 < 1. A module with no prerequisites and
     * minTotalLevel 0, like SECURITY, always passes.
     */
    public boolean isPrerequisiteMet(HideoutData data) {
        for (Prerequisite prereq : prerequisites) {
            if (data.getModuleLevel(prereq.module()) < prereq.level()) {
                return false;
            }
        }
        if (minTotalLevel > 0 && data.getTotalLevel() < minTotalLevel) {
            return false;
        }
        return true;
    }

    /**
     * The lower-cased constant name, e.g. MED_STATION gives "med_station"; KITCHEN gives
     * "kitchen", not its display name.
     */
    public String getSerializedName() {
        return name().toLowerCase();
    }

    /**
     * Linear scan over values() with exact matching, so "MED_STATION" or "Med Station" return
     * null. Callers must handle null for unknown names.
     */
    public static HideoutModuleType byName(String name) {
        for (HideoutModuleType type : values()) {
            if (type.getSerializedName().equals(name)) return type;
        }
        return null;
    }
}
