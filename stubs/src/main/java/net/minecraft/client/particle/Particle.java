// Stand-in for the host's Particle: only the members the mod calls, written from those callers.
package net.minecraft.client.particle;

public class Particle {
}
