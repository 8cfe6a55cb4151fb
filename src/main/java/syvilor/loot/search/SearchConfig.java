package syvilor.loot.search;

import syvilor.loot.LootContainerType;

/**
 * All search tuning knobs in one place so they don't get sprinkled across
 * packets/handlers/block-entities. To change pacing, edit here only.
 *
 * The base duration is the same for every container type; the search manager
 * scales it by the number of unrevealed items and the player's skills.
 */
public class SearchConfig {

    /**
     * Base search ticks per unrevealed item (2 seconds). Same for every type.
     */
    private static final int FIXED_DURATION_TICKS = 40;

    /**
     * The type is ignored. Every type gets 40 ticks per unrevealed item, so 3 items at a skill
     * multiplier of 1.0 take 120 ticks.
     */
    public static int baseDurationTicksFor(LootContainerType type) {
        return FIXED_DURATION_TICKS;
    }

    /** Loose ground loot uses the same base duration. */
    public static int groundContainerDurationTicks() {
        // Player-held containers also use this value.
        return FIXED_DURATION_TICKS;
    }

    /** Corpse search uses the same base duration. */
    public static int corpseDurationTicks() {
        // The three accessors share one constant, so changing it changes all of them.
        return FIXED_DURATION_TICKS;
    }

    /** Straight-line distance (blocks) from the container beyond which an
     * in-flight search cancels. */
    public static double maxSearchDistance = 6.0;

    /** Movement threshold (blocks) — moving this far from the search's start
     * position cancels the search. Sprinting cancels immediately regardless. */
    public static double moveCancelThreshold = 0.35;
}
