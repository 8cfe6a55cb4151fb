/*
 * Bleed severity levels, ordered so comparing ordinals only lets bleeds escalate.
 */
package syvilor.medical;

public enum BleedLevel {
    NONE,
    LIGHT,
    HEAVY;
}
