// Stand-in for the host's TextureSheetParticle: only the members the mod calls, written from those callers.
package net.minecraft.client.particle;

public class TextureSheetParticle {
}
