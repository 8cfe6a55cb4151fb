// Stand-in for the host's PlayerFaceRenderer: only the members the mod calls, written from those callers.
package net.minecraft.client.gui.components;

public class PlayerFaceRenderer {
}
