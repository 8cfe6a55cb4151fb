// Stand-in for the host's ParticleProvider: only the members the mod calls, written from those callers.
package net.minecraft.client.particle;

public interface ParticleProvider {
}
