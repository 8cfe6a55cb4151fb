// Stand-in for the host's ParticleRenderType: only the members the mod calls, written from those callers.
package net.minecraft.client.particle;

public class ParticleRenderType {
}
