// Stand-in for the host's GameTestAssertException: thrown when a game test assertion fails.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) { super(message); }
}
