// Stand-in for the host's Container: only the members the mod calls, written from those callers.
package net.minecraft.world;

public class Container {
}
