/*
 * Draws the flat-colour chrome of the stash screen: translucent panels and grid slots with a
 * one-pixel highlight on their top and left edges, a proportional scrollbar for the stash grid and
 * a fixed-size scrollbar for the right panel. The stash layout constants place the grid on screen,
 * and the stash scrollbar sizes its track from them. Money is shown as a plain integer string.
 */
package syvilor.gui.stash.render;

import net.minecraft.client.gui.GuiGraphics;

public class StashRenderProcessor {
    private static final int SLOT_SIZE = 30;
    private static final int STASH_X = 605;
    private static final int STASH_Y = 60;
    private static final int STASH_COLS = 11;
    private static final int STASH_ROWS_VISIBLE = 15;

    /**
     * Fills the whole rectangle with a translucent dark colour, then draws a 1px lighter line
     * along the top and left edges only, so the right and bottom edges have no border.
     */
    public void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xCC101010);
        g.fill(x, y, x + w, y + 1, 0xFF444444);
        g.fill(x, y, x + 1, y + h, 0xFF444444);
    }

    /**
     * Same look as drawPanel, but always SLOT_SIZE square, with the top-left corner at (x, y).
     */
    public void drawGridSlot(GuiGraphics g, int x, int y) {
        g.fill(x, y, x + SLOT_SIZE, y + SLOT_SIZE, 0xCC181818);
        g.fill(x, y, x + SLOT_SIZE, y + 1, 0xFF444444);
        g.fill(x, y, x + 1, y + SLOT_SIZE, 0xFF444444);
    }

    /**
     * The track is as tall as the visible stash rows. The knob size is proportional to
     * visibleRows/totalRows, with a minimum of 20px. For example, with 30 rows total and 15
     * visible, the bar is 450px, the knob is 225px and maxScroll is 15; at scroll 15 the knob top
     * is 60+15*225/15=285, so it ends at 510, the bottom of the track.
     */
    public void drawStashScrollbar(GuiGraphics g, int stashScroll, int totalRows, int visibleRows) {
        int barX = 930;
        int barY = STASH_Y;
        int barWidth = 6;
        int barHeight = STASH_ROWS_VISIBLE * SLOT_SIZE;
        g.fill(barX, barY, barX + barWidth, barY + barHeight, 0xFF1A1A1A);
        int maxScroll = Math.max(0, totalRows - visibleRows);
        // When every row fits there is nothing to scroll, so only the empty track is drawn. This
        // also keeps maxScroll from being zero in the division below.
        if (maxScroll <= 0)
            return;
        int knobHeight = Math.max(20, barHeight * visibleRows / totalRows);
        // Multiplying before dividing keeps the integer result exact at both ends of the scroll
        // range.
        int knobY = barY + stashScroll * (barHeight - knobHeight) / maxScroll;
        g.fill(barX, knobY, barX + barWidth, knobY + knobHeight, 0xFFFFAA00);
    }

    /**
     * Track position, maxScroll of 250 and thumb height are fixed here rather than derived from
     * content. At scroll 250 the thumb top is 30+250*240/250=270, so its bottom lands at 470, the
     * end of the track.
     */
    public void drawRightPanelScrollbar(GuiGraphics g, int rightPanelScroll) {
        int barX = 580;
        int barY = 30;
        int barHeight = 440;
        g.fill(barX, barY, barX + 6, barY + barHeight, 0xFF202020);
        int maxScroll = 250;
        int thumbHeight = 200;
        int thumbY = barY + rightPanelScroll * (barHeight - thumbHeight) / Math.max(1, maxScroll);
        g.fill(barX, thumbY, barX + 6, thumbY + thumbHeight, 0xFFFFAA00);
    }

    /**
     * Returns the amount as a plain decimal number, with no grouping or currency sign.
     */
    public String formatMoney(int amount) {
        return String.valueOf(amount);
    }
}
