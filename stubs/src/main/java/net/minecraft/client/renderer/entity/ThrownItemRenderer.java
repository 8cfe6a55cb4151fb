// Stand-in for the host's ThrownItemRenderer: only the members the mod calls, written from those callers.
package net.minecraft.client.renderer.entity;

public class ThrownItemRenderer {
}
