/*
 * Paints the whole screen opaque black and then draws the nav bar over it; the fill must come
 * first or it would cover the bar.
 */
package syvilor.client.screen.hub;

import net.minecraft.client.gui.GuiGraphics;

public final class HubHudRenderer {

    private final HubNavRenderer navRenderer;

    public HubHudRenderer() {
        this.navRenderer = new HubNavRenderer();
    }

    public void renderShell(GuiGraphics g, HubRenderContext ctx) {
        int w = ctx.layout().screenW();
        int h = ctx.layout().screenH();

        g.fill(0, 0, w, h, 0xFF000000);
        navRenderer.render(g, ctx.font(), ctx);
    }
}
