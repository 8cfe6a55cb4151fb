// Stand-in for the host's HolderLookup: only the members the mod calls, written from those callers.
package net.minecraft.core;

public class HolderLookup {
}
