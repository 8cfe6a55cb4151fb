// Stand-in for the host's Frustum: only the members the mod calls, written from those callers.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
