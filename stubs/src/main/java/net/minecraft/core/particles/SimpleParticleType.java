// Stand-in for the host's SimpleParticleType: only the members the mod calls, written from those callers.
package net.minecraft.core.particles;

public interface SimpleParticleType {
}
