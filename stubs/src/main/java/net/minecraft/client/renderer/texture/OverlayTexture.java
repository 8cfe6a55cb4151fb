// Stand-in for the host's OverlayTexture: only the members the mod calls, written from those callers.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
}
