// Stand-in for the host's DimensionType: only the members the mod calls, written from those callers.
package net.minecraft.world.level.dimension;

public class DimensionType {
}
