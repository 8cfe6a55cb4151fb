// Stand-in for the host's GameTest: only the members the mod calls, written from those callers.
package net.minecraft.gametest.framework;

public @interface GameTest {
}
