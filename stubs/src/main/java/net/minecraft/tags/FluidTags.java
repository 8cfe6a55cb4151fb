// Stand-in for the host's FluidTags: only the members the mod calls, written from those callers.
package net.minecraft.tags;

public class FluidTags {
}
