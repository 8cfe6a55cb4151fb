// Stand-in for the host's EntityRenderer: only the members the mod calls, written from those callers.
package net.minecraft.client.renderer.entity;

public class EntityRenderer {
}
