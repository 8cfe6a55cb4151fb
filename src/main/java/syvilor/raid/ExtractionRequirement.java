/*
 * Condition kinds an extraction point can require before extraction.
 */
package syvilor.raid;

public enum ExtractionRequirement {
    NONE,
    MONEY_5000,
    POWER_ON,
    RANDOM_ACTIVE,
    COOP,
    KEYCARD,
    CAPE_FIRE,
    CODE,
    GREE_FLARES,
    FLARES
}
