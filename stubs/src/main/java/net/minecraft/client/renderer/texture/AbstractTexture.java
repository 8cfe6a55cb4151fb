// Stand-in for the host's AbstractTexture: only the members the mod calls, written from those callers.
package net.minecraft.client.renderer.texture;

public class AbstractTexture {
}
