// Stand-in for the host's Fluid: only the members the mod calls, written from those callers.
package net.minecraft.world.level.material;

public class Fluid {
}
