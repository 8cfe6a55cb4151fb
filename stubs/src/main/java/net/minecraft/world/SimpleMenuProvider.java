// Stand-in for the host's SimpleMenuProvider: only the members the mod calls, written from those callers.
package net.minecraft.world;

public class SimpleMenuProvider {
}
