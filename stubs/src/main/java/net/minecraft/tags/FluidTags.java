// Stand-in for the host's FluidTags: only the members the mod calls, written from those callers.
package net.minecraft.tags;

import net.minecraft.world.level.material.Fluid;

public class FluidTags {
    public static final TagKey<Fluid> WATER = TagKey.named("fluid", "water");
    public static final TagKey<Fluid> LAVA = TagKey.named("fluid", "lava");
}
