// Stand-in for the host's FluidState: only the members the mod calls, written from those callers.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class FluidState {
    public static final FluidState EMPTY = new FluidState(false);
    public static final FluidState WATER = new FluidState(true);

    private final boolean water;

    private FluidState(boolean water) { this.water = water; }

    public boolean isEmpty() { return !water; }

    /**
     * Matches by tag path only, not by the game's tag contents.
     */
    public boolean is(TagKey<Fluid> tag) { return water && tag.location().getPath().equals("water"); }
}
