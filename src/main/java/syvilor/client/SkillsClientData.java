/*
 * Wraps one shared SkillData that server updates reload in place. The get method returns that live
 * instance, so callers keep seeing later updates.
 */
package syvilor.client;

import syvilor.skill.Skill;
import syvilor.skill.SkillData;

public final class SkillsClientData {
    private SkillsClientData() {}

    private static final SkillData DATA = new SkillData();

    public static void update(int[] xp) {
        DATA.load(xp);
    }

    public static SkillData get() {
        return DATA;
    }

    public static int level(Skill skill) {
        return DATA.getLevel(skill);
    }

    public static int xpIntoLevel(Skill skill) {
        return DATA.getXpIntoLevel(skill);
    }

    public static int xpForNextLevel(Skill skill) {
        return DATA.getXpForNextLevel(skill);
    }
}
