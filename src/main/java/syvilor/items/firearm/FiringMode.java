package syvilor.items.firearm;

/**
 * Firing modes the player can cycle through on a firearm.
 *
 * <ul>
 *   <li>{@link #SINGLE} — one shot per trigger press.</li>
 *   <li>{@link #AUTO} — continuous fire while the trigger is held.</li>
 *   <li>{@link #BURST} — a fixed number of rounds per trigger press.</li>
 * </ul>
 */
public enum FiringMode {
    /**
     * The stored mode index points into each firearm's getFiringModes list, not into this enum's
     * order.
     */
    SINGLE,
    AUTO,
    BURST
}
