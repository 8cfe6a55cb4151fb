/*
 * Shows a static credits page with a logo, title and credit lines stacked around the vertical
 * center, and one back button below them. Closing it, by the button or by ESC, returns to the
 * screen passed to the constructor.
 */
package syvilor.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Credits screen; returns to the parent screen on close.
 */
public class DeveloperCreditsScreen extends Screen {

    private static final int BUTTON_WIDTH = 220;
    private static final int BUTTON_HEIGHT = 26;
    private static final int LOGO_SIZE = 104;
    /**
     * Pixel size of the source image. The blit samples all of it and scales it down to LOGO_SIZE.
     */
    private static final int LOGO_TEXTURE_SIZE = 600;
    private static final ResourceLocation DEVELOPER_LOGO =
            ResourceLocation.fromNamespaceAndPath(
                    "syvilor",
                    "textures/gui/faction/icon/logod.png"
            );

    private final Screen parent;

    public DeveloperCreditsScreen(Screen parent) {
        super(Component.literal("BLACK SECTOR STRIKE"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        Button backButton = TarkovButton.tarkovBuilder(CommonComponents.GUI_BACK, button -> onClose())
                .bounds((width - BUTTON_WIDTH) / 2, height / 2 + 82, BUTTON_WIDTH, BUTTON_HEIGHT)
                .build();
        addRenderableWidget(backButton);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xF0101210);

        int centerX = width / 2;
        // Places the stack around the middle, and on short windows the logo stops 6 px from the
        // top. Example: height 240 gives logoY 12, the title at 124, the credit lines at 148 and
        // 166, and the back button at height / 2 + 82 = 202.
        int logoY = Math.max(6, height / 2 - 108);
        graphics.blit(
                DEVELOPER_LOGO,
                centerX - LOGO_SIZE / 2,
                logoY,
                LOGO_SIZE,
                LOGO_SIZE,
                0.0f,
                0.0f,
                LOGO_TEXTURE_SIZE,
                LOGO_TEXTURE_SIZE,
                LOGO_TEXTURE_SIZE,
                LOGO_TEXTURE_SIZE
        );

        int titleY = logoY + LOGO_SIZE + 8;
        graphics.drawCenteredString(font, "BLACK SECTOR STRIKE", centerX, titleY, 0xFFE0A04A);
        graphics.drawCenteredString(font, "Developed by EXAMPLE STUDIO", centerX, titleY + 24, 0xFFFFFFFF);
        graphics.drawCenteredString(font, "© 2026 EXAMPLE STUDIO. All rights reserved.", centerX, titleY + 42, 0xFF9B9D96);
        // Called last so the back button is drawn above the fill.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // Returns to the screen that was passed in rather than closing the GUI.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Empty, so no blur is drawn behind the page.
     */
    @Override
    protected void renderBlurredBackground(float partialTick) {
    }

    /**
     * Empty on purpose; render draws its own solid fill before the logo and text.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }
}
