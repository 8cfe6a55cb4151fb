// Stand-in for the host's RenderLayer: only the members the mod calls, written from those callers.
package net.minecraft.client.renderer.entity.layers;

public class RenderLayer {
}
