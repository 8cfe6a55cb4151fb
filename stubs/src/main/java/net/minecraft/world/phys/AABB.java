// Stand-in for the host's AABB: only the members the mod calls, written from those callers.
package net.minecraft.world.phys;

public class AABB {
}
