// Stand-in for the host's GameTestHelper: only the members the mod calls, written from those callers.
package net.minecraft.gametest.framework;

public class GameTestHelper {
}
