/*
 * Draws the bottom action bar from the layout's rectangle: a translucent dark fill, a one-pixel
 * outline and an accent stripe.
 */
package syvilor.client.screen.lobby;

import net.minecraft.client.gui.GuiGraphics;

public final class LobbyActionBarRenderer {
    public void render(GuiGraphics g, LobbyLayout layout) {
        g.fill(layout.actionBarX(), layout.actionBarY(), layout.actionBarX() + layout.actionBarW(),
                layout.actionBarY() + layout.actionBarH(), 0xCC1A1C1A);
        g.renderOutline(layout.actionBarX(), layout.actionBarY(), layout.actionBarW(), layout.actionBarH(), 0xFF2C312A);
        // Drawn after the outline so the two-pixel accent stripe covers the outline's top edge.
        g.fill(layout.actionBarX(), layout.actionBarY(), layout.actionBarX() + layout.actionBarW(),
                layout.actionBarY() + 2, 0xFFE0A04A);
    }
}
