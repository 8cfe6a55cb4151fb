// Stand-in for the host's GameTestHolder: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.gametest;

public @interface GameTestHolder {
}
