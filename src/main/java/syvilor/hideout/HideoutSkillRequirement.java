/*
 * Holds a fixed table of skill levels a player needs before a hideout module reaches a given
 * level. The table is keyed by module and target level. The static block fills it once at class
 * load; get returns the list for a key, and firstUnmet walks that list against a player's
 * SkillData.
 */
package syvilor.hideout;

import syvilor.skill.Skill;
import syvilor.skill.SkillData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HideoutSkillRequirement {

    private HideoutSkillRequirement() {}

    public record Requirement(Skill skill, int level) {}

    /**
     * Filled only by the static block. Each key maps to a list, so one module level can need
     * several skills.
     */
    private static final Map<Long, List<Requirement>> REQUIREMENTS = new HashMap<>();

    // Packs the module ordinal (high 32 bits) and the level (low 32 bits) into one map key.
    private static long key(HideoutModuleType module, int level) {
        // Example: MED_STATION has ordinal 3, so level 2 gives (3 << 32) | 2. The mask stops a
        // negative level from sign-extending into the ordinal bits.
        return ((long) module.ordinal() << 32) | (level & 0xFFFFFFFFL);
    }

    private static void register(HideoutModuleType module, int level, Skill skill, int skillLevel) {
        REQUIREMENTS.computeIfAbsent(key(module, level), k -> new ArrayList<>()).add(new Requirement(skill, skillLevel));
    }

    static {
        register(HideoutModuleType.HEATING, 2, Skill.ENDURANCE, 1);
        register(HideoutModuleType.SECURITY, 2, Skill.ENDURANCE, 2);
        register(HideoutModuleType.MED_STATION, 2, Skill.HEALTH, 2);
        register(HideoutModuleType.INTELLIGENCE_CENTER, 2, Skill.ATTENTION, 3);
        register(HideoutModuleType.WATER_COLLECTOR, 2, Skill.ATTENTION, 3);
    }

    public static List<Requirement> get(HideoutModuleType module, int level) {
        // Module levels with nothing registered get an immutable empty list, never null.
        return REQUIREMENTS.getOrDefault(key(module, level), List.of());
    }

    /**
     * Returns the first requirement, in registration order, whose skill is below the needed level.
     * Returns null when all are met or none exist, e.g. SECURITY level 3.
     */
    public static Requirement firstUnmet(SkillData skills, HideoutModuleType module, int level) {
        for (Requirement requirement : get(module, level)) {
            if (skills.getLevel(requirement.skill()) < requirement.level())
                return requirement;
        }
        return null;
    }
}
