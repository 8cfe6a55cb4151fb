package syvilor.launcher;

/**
 * Read-once access to the launcher handoff for the whole game process.
 *
 * <p>The pipe is read on the first call and the value cached, so anything that
 * asks is consistent. Callers that must not leave it for a later caller use
 * {@link #take()}.
 */
public final class LauncherSession {
    /**
     * The flag is kept apart from the handoff so that a null result is not re-read: the pipe is
     * read at most once per process.
     */
    private static boolean read;
    private static LauncherHandoff handoff;

    private LauncherSession() {}

    /** The handoff for this game, or {@code null} when there is none. */
    public static synchronized LauncherHandoff handoff() {
        if (!read) {
            read = true;
            handoff = GameTokenPipeClient.read();
        }
        return handoff;
    }

    /** Returns the handoff and forgets it, so the next call sees nothing. */
    public static synchronized LauncherHandoff take() {
        LauncherHandoff current = handoff();
        // The flag stays set, so every later handoff() or take() returns null.
        handoff = null;
        return current;
    }
}
