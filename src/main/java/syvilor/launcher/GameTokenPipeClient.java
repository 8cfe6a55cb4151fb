/*
 * Exposes one static read for a launcher handoff that returns null on every call, so any caller
 * always gets the case where no launcher started the game; the private constructor blocks
 * instances.
 */
package syvilor.launcher;

/**
 * Stand-in for the launcher's token pipe: the launcher is an outside sign-in program that does not
 * run here, so no launcher ever hands a session to this game.
 */
public final class GameTokenPipeClient {

    private GameTokenPipeClient() {}

    /** The launcher's handoff, or {@code null} when no launcher started this game. */
    public static LauncherHandoff read() {
        return null;
    }
}
