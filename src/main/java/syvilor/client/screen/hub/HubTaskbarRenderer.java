/*
 * Draws the bottom taskbar band across the full width with a 1 px lighter line along its top edge,
 * using HubLayout's taskbar position and height.
 */
package syvilor.client.screen.hub;

import net.minecraft.client.gui.GuiGraphics;

public final class HubTaskbarRenderer {

    private static final int BG = 0xCC0A0E0C;
    private static final int BORDER_TOP = 0xFF33392C;

    public void render(GuiGraphics g, HubRenderContext ctx) {
        HubLayout layout = ctx.layout();
        int y = layout.taskbarY();
        int h = layout.taskbarH();

        g.fill(0, y, layout.screenW(), y + h, BG);
        g.fill(0, y, layout.screenW(), y + 1, BORDER_TOP);
    }
}
