// Stand-in for the host's ParticleOptions: only the members the mod calls, written from those callers.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
