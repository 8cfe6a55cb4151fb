// Stand-in for the host's InventoryScreen: only the static entity-preview helpers the mod calls; drawing does nothing.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Unlike Minecraft's InventoryScreen, this class extends nothing, so it is not a Screen.
 */
public class InventoryScreen {
    public static void renderEntityInInventory(GuiGraphics g, float x, float y, float scale, Vector3f translate,
                                               Quaternionf pose, Quaternionf cameraOrientation, LivingEntity entity) {}

    public static void renderEntityInInventoryFollowsMouse(GuiGraphics g, int x1, int y1, int x2, int y2, int scale,
                                                           float yOffset, float mouseX, float mouseY, LivingEntity entity) {}
}
