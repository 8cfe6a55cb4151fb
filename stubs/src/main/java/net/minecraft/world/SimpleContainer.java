// Stand-in for the host's SimpleContainer: only the members the mod calls, written from those callers.
package net.minecraft.world;

public class SimpleContainer {
}
