// Stand-in for the host's Vec3: only the members the mod calls, written from those callers.
package net.minecraft.world.phys;

public class Vec3 {
}
