// Stand-in for the host's PlayerFaceRenderer: drawing does nothing.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class PlayerFaceRenderer {
    public static void draw(GuiGraphics g, PlayerSkin skin, int x, int y, int size) {}
    public static void draw(GuiGraphics g, ResourceLocation skin, int x, int y, int size) {}
}
