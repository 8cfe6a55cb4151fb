/*
 * Draws an ordinary Screen inside the hub below its nav bar by shifting the pose down by contentY,
 * clipping, and handing the screen a mouse Y in its own coordinates. prepareEmbeddedScreen
 * initialises the screen at the content size first.
 */
package syvilor.client.screen.hub;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public final class HubEmbeddedScreenUtil {

    private HubEmbeddedScreenUtil() {}

    public static void render(Screen screen, GuiGraphics graphics, int contentY, int screenW, int screenH,
            int mouseX, int mouseY, float partialTick) {
        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, contentY, 0.0F);
        graphics.enableScissor(0, 0, screenW, screenH - contentY);

        // Only Y is shifted: with contentY 36 and mouseY 100 the screen sees 64, while mouseX
        // passes through unchanged.
        int localY = (int) localY(contentY, mouseY);
        screen.render(graphics, mouseX, localY, partialTick);

        graphics.disableScissor();
        graphics.pose().popPose();
    }

    public static double localY(int contentY, double mouseY) {
        return mouseY - contentY;
    }

    /**
     * Checks only the top edge; x and the lower bound are not tested.
     */
    public static boolean inContentArea(int contentY, double mouseY) {
        return mouseY >= contentY;
    }

    public static void prepareEmbeddedScreen(Screen screen, Minecraft mc, int width, int height) {
        screen.init(mc, width, height);
    }
}
