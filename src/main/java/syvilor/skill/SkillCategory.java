/*
 * Groups skills into four categories, each with a display name and an ARGB color whose 0xFF top
 * byte makes it fully opaque.
 */
package syvilor.skill;

public enum SkillCategory {
    PHYSICAL("Physical", 0xFFE74C3C),
    COMBAT("Combat", 0xFFD35400),
    PRACTICAL("Practical", 0xFF27AE60),
    MENTAL("Mental", 0xFF3498DB);

    public final String displayName;
    public final int color;

    SkillCategory(String displayName, int color) {
        this.displayName = displayName;
        this.color = color;
    }
}
