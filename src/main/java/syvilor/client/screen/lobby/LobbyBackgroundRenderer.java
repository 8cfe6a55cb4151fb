/*
 * Fills the screen with a background image that is scaled to cover the screen and centered, then
 * darkens it with a flat overlay, top and bottom gradients and one-pixel border lines.
 */
package syvilor.client.screen.lobby;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class LobbyBackgroundRenderer {
    private static final ResourceLocation BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/bg.png");
    private static final int BACKGROUND_SRC_W = 1672;
    private static final int BACKGROUND_SRC_H = 941;

    public void render(GuiGraphics g, LobbyLayout layout) {
        int width = layout.screenW();
        int height = layout.screenH();

        g.fill(0, 0, width, height, 0xFF0A0E0C);
        // Takes the larger of the two ratios so the image covers both axes and overflows the other
        // one. A 1000x1000 screen gives a scale of about 1.063, bgW 1777, bgH 1000 and bgX -388,
        // so the sides are cropped equally.
        float scale = Math.max(width / (float) BACKGROUND_SRC_W, height / (float) BACKGROUND_SRC_H);
        int bgW = Math.round(BACKGROUND_SRC_W * scale);
        int bgH = Math.round(BACKGROUND_SRC_H * scale);
        int bgX = (width - bgW) / 2;
        int bgY = (height - bgH) / 2;
        g.blit(BACKGROUND, bgX, bgY, bgW, bgH, 0, 0, BACKGROUND_SRC_W, BACKGROUND_SRC_H,
                BACKGROUND_SRC_W, BACKGROUND_SRC_H);

        // The semi-transparent black layer dims the image, and the gradients then deepen the top
        // and bottom 100 pixels.
        g.fill(0, 0, width, height, 0x90000000);
        g.fillGradient(0, 0, width, 100, 0xAA000000, 0x00000000);
        g.fillGradient(0, height - 100, width, height, 0x00000000, 0xAA000000);
        g.fill(0, 0, width, 1, 0xFF2C302A);
        g.fill(0, height - 1, width, height, 0xFF2C302A);
    }
}
