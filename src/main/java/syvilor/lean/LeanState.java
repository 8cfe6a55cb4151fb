package syvilor.lean;

/** Which way the player is leaning. */
public enum LeanState {
    NONE,
    LEFT,
    RIGHT;

    /** Sign of the lean (-1 left, 0 none, +1 right). */
    public float toFloat() {
        // LEFT and RIGHT are exact mirrors, so a lean can be scaled by this sign.
        return switch (this) {
            case LEFT -> -1f;
            case RIGHT -> 1f;
            case NONE -> 0f;
        };
    }
}
