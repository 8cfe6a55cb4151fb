// Stand-in for the host's GuiGraphics: only the members the mod calls, written from those callers.
package net.minecraft.client.gui;

public class GuiGraphics {
}
