package syvilor.stance;

/**
 * The postures a player can hold.
 */
public enum StanceType {
    STANDING,
    CROUCHING,
    /**
     * Declaration order fixes each constant's ordinal(), so reordering changes ordinal values.
     */
    PRONE
}
