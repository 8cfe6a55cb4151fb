// Stand-in for the host's ParticleTypes: only the members the mod calls, written from those callers.
package net.minecraft.core.particles;

public class ParticleTypes {
}
