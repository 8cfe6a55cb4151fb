/*
 * Draws the ammo selection popup from an AmmoPickerState and answers hit tests against it. render,
 * getHoveredAt and isClickOutside each recompute the same geometry: a width from the widest text,
 * a height from the row count, and a position clamped to the screen. A change to the layout
 * constants or formulas must be made in all three, or hover and clicks stop lining up with what is
 * drawn. While the state is closed, nothing is drawn and no hit is reported.
 */
package syvilor.gui.context;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Renders the ammo-list popup.
 *
 * One row per ammo option:
 *   Name  ×30
 */
public class AmmoPickerRenderer {

    private static final int ITEM_HEIGHT = 20;
    private static final int PADDING_X   = 10;
    private static final int HEADER_HEIGHT = 22;
    private static final int DIVIDER_HEIGHT = 1;

    public void render(GuiGraphics g, Font font, AmmoPickerState state, int screenWidth, int screenHeight) {
        if (!state.isOpen()) return;

        List<AmmoPickerState.AmmoOption> options = state.getOptions();

        int menuWidth  = computeWidth(font, options);
        // The height is the header, the divider, one 20 px row per option and 4 px of bottom
        // space; for three options that is 22 + 1 + 60 + 4 = 87.
        int menuHeight = HEADER_HEIGHT + DIVIDER_HEIGHT + options.size() * ITEM_HEIGHT + 4;

        // Clamping keeps the box on screen: with anchor x 300, width 100 and screen width 320, x
        // becomes 220. If the box is wider than the screen, the upper bound goes negative and the
        // outer Math.max pins x to 0.
        int x = clamp(state.getAnchorX(), 0, screenWidth  - menuWidth);
        int y = clamp(state.getAnchorY(), 0, screenHeight - menuHeight);

        PoseStack pose = g.pose();
        pose.pushPose();
        // Moves the popup forward in depth so it draws over content at lower depth.
        pose.translate(0f, 0f, 710f);

        // Background
        g.fill(x, y, x + menuWidth, y + menuHeight, 0xF0101010);
        // Border
        g.fill(x, y, x + menuWidth, y + 1, 0xFF444444);
        g.fill(x, y, x + 1, y + menuHeight, 0xFF444444);
        g.fill(x + menuWidth - 1, y, x + menuWidth, y + menuHeight, 0xFF444444);
        g.fill(x, y + menuHeight - 1, x + menuWidth, y + menuHeight, 0xFF444444);

        // Header
        g.drawString(font, "SELECT AMMO", x + PADDING_X, y + 7, 0xFFFFAA00, false);

        // Divider
        int divY = y + HEADER_HEIGHT;
        g.fill(x + 4, divY, x + menuWidth - 4, divY + DIVIDER_HEIGHT, 0xFF333333);

        // Rows
        for (int i = 0; i < options.size(); i++) {
            int rowY = divY + DIVIDER_HEIGHT + i * ITEM_HEIGHT;

            // Highlight
            if (state.getHoveredIndex() == i) {
                // The highlight starts one pixel in from each side so it does not paint over the
                // border.
                g.fill(x + 1, rowY, x + menuWidth - 1, rowY + ITEM_HEIGHT, 0x33FFFFFF);
            }

            AmmoPickerState.AmmoOption opt = options.get(i);
            String label = buildLabel(font, opt);
            g.drawString(font, label, x + PADDING_X, rowY + 6, 0xFFDDDDDD, false);
        }

        pose.popPose();
    }

    /** Returns hovered row index (0-based), or -1 if none. */
    public int getHoveredAt(AmmoPickerState state, double mouseX, double mouseY,
                             Font font, int screenW, int screenH) {
        if (!state.isOpen()) return -1;

        List<AmmoPickerState.AmmoOption> options = state.getOptions();

        int menuWidth  = computeWidth(font, options);
        int menuHeight = HEADER_HEIGHT + DIVIDER_HEIGHT + options.size() * ITEM_HEIGHT + 4;

        int x = clamp(state.getAnchorX(), 0, screenW - menuWidth);
        int y = clamp(state.getAnchorY(), 0, screenH - menuHeight);

        if (mouseX < x || mouseX > x + menuWidth) return -1;

        int rowsStartY = y + HEADER_HEIGHT + DIVIDER_HEIGHT;
        if (mouseY < rowsStartY) return -1;

        // Integer division picks the row: a mouse 30 px below the first row gives 30 / 20 = 1, the
        // second row. The 4 px of bottom space gives an index equal to the option count, which the
        // next check rejects.
        int index = (int) ((mouseY - rowsStartY) / ITEM_HEIGHT);
        if (index < 0 || index >= options.size()) return -1;
        return index;
    }

    /** True if mouse is outside the popup bounds. */
    public boolean isClickOutside(AmmoPickerState state, double mouseX, double mouseY,
                                   Font font, int screenW, int screenH) {
        if (!state.isOpen()) return false;
        List<AmmoPickerState.AmmoOption> options = state.getOptions();
        int menuWidth  = computeWidth(font, options);
        int menuHeight = HEADER_HEIGHT + DIVIDER_HEIGHT + options.size() * ITEM_HEIGHT + 4;
        int x = clamp(state.getAnchorX(), 0, screenW - menuWidth);
        int y = clamp(state.getAnchorY(), 0, screenH - menuHeight);
        // Edges count as inside, so a point exactly on the right or bottom edge is not outside.
        return mouseX < x || mouseX > x + menuWidth || mouseY < y || mouseY > y + menuHeight;
    }

    private String buildLabel(Font font, AmmoPickerState.AmmoOption opt) {
        String name = opt.ammoItem().getDescription().getString();
        return name + "  ×" + opt.count();
    }

    private int computeWidth(Font font, List<AmmoPickerState.AmmoOption> options) {
        int w = font.width("SELECT AMMO");
        for (AmmoPickerState.AmmoOption opt : options) {
            w = Math.max(w, font.width(buildLabel(font, opt)));
        }
        // Padding is added on both sides of the widest of the header text and every label.
        return w + PADDING_X * 2;
    }

    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
