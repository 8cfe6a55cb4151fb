// Stand-in for the host's PlayerRenderer: only the members the mod calls, written from those callers.
package net.minecraft.client.renderer.entity.player;

public class PlayerRenderer {
}
