// Stand-in for the host's EntityRendererProvider: only the members the mod calls, written from those callers.
package net.minecraft.client.renderer.entity;

public class EntityRendererProvider {
}
