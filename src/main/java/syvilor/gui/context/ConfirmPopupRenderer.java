/*
 * Draws a centered YES/NO confirmation box for a ConfirmPopupState and maps mouse positions to the
 * button under them. render and getClickTarget compute the same box and button positions
 * independently, so any layout change must be made in both. The box is as wide as the message or
 * the two buttons, whichever is larger, plus padding on both sides, and its height is fixed.
 */
package syvilor.gui.context;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Renders the "are you sure?" confirmation popup.
 *
 * Layout (centered modal):
 *   ┌─────────────────────────────────────┐
 *   │   Sell Car first aid kit?           │
 *   │                                     │
 *   │   [  YES  ]    [  NO  ]             │
 *   └─────────────────────────────────────┘
 */
public class ConfirmPopupRenderer {

    private static final int PADDING  = 12;
    private static final int BTN_W    = 50;
    private static final int BTN_H    = 16;
    private static final int BTN_GAP  = 8;

    public void render(GuiGraphics g, Font font, ConfirmPopupState state, int screenW, int screenH) {
        if (!state.isOpen()) return;

        String msg   = state.getMessage();
        int    msgW  = font.width(msg);

        // The button row needs 50 * 2 + 8 + 24 = 132 px, so a 150 px message widens the box to 174
        // px.
        int totalW = Math.max(msgW + PADDING * 2, BTN_W * 2 + BTN_GAP + PADDING * 2);
        // The height is padding, a 10 px text line, a 6 px gap, the button and padding again: 12 +
        // 10 + 6 + 16 + 12 = 56 px.
        int totalH = PADDING + 10 + 6 + BTN_H + PADDING;

        int x = (screenW - totalW) / 2;
        int y = (screenH - totalH) / 2;

        PoseStack pose = g.pose();
        pose.pushPose();
        // Depth 800 is above the 710 the ammo picker uses, so this popup draws over it.
        pose.translate(0f, 0f, 800f);

        // Background
        g.fill(x, y, x + totalW, y + totalH, 0xF0101010);
        // Border
        g.fill(x, y, x + totalW, y + 1, 0xFF555555);
        g.fill(x, y, x + 1, y + totalH, 0xFF555555);
        g.fill(x + totalW - 1, y, x + totalW, y + totalH, 0xFF555555);
        g.fill(x, y + totalH - 1, x + totalW, y + totalH, 0xFF555555);

        // Message
        g.drawString(font, msg, x + (totalW - msgW) / 2, y + PADDING, 0xFFFFFFFF, false);

        // Buttons
        int btnY      = y + PADDING + 10 + 6;
        // The button pair is centered horizontally, and it sits 28 px below the box top, under the
        // message line and the gap.
        int btnTotalW = BTN_W * 2 + BTN_GAP;
        int btnStartX = x + (totalW - btnTotalW) / 2;

        // YES button (green tint)
        int yesX = btnStartX;
        g.fill(yesX, btnY, yesX + BTN_W, btnY + BTN_H, 0xFF1A3A1A);
        g.fill(yesX, btnY, yesX + BTN_W, btnY + 1, 0xFF44AA44);
        g.fill(yesX, btnY, yesX + 1, btnY + BTN_H, 0xFF44AA44);
        g.fill(yesX + BTN_W - 1, btnY, yesX + BTN_W, btnY + BTN_H, 0xFF44AA44);
        g.fill(yesX, btnY + BTN_H - 1, yesX + BTN_W, btnY + BTN_H, 0xFF44AA44);
        String yes   = "YES";
        g.drawString(font, yes, yesX + (BTN_W - font.width(yes)) / 2, btnY + 4, 0xFF55FF55, false);

        // NO button (red tint)
        int noX = btnStartX + BTN_W + BTN_GAP;
        g.fill(noX, btnY, noX + BTN_W, btnY + BTN_H, 0xFF3A1A1A);
        g.fill(noX, btnY, noX + BTN_W, btnY + 1, 0xFFAA4444);
        g.fill(noX, btnY, noX + 1, btnY + BTN_H, 0xFFAA4444);
        g.fill(noX + BTN_W - 1, btnY, noX + BTN_W, btnY + BTN_H, 0xFFAA4444);
        g.fill(noX, btnY + BTN_H - 1, noX + BTN_W, btnY + BTN_H, 0xFFAA4444);
        String no   = "NO";
        g.drawString(font, no, noX + (BTN_W - font.width(no)) / 2, btnY + 4, 0xFFFF5555, false);

        pose.popPose();
    }

    /**
     * Returns 1 for YES, -1 for NO, 0 for neither.
     * Must match the positions used in {@link #render}.
     */
    public int getClickTarget(ConfirmPopupState state, double mouseX, double mouseY,
                               int screenW, int screenH) {
        if (!state.isOpen()) return 0;

        String msg   = state.getMessage();
        // Takes the font from the client instance because callers pass none; it has to be the same
        // font render used, or the computed widths and positions differ.
        int    msgW  = font().width(msg);

        int totalW = Math.max(msgW + PADDING * 2, BTN_W * 2 + BTN_GAP + PADDING * 2);
        int totalH = PADDING + 10 + 6 + BTN_H + PADDING;

        int x = (screenW - totalW) / 2;
        int y = (screenH - totalH) / 2;
        int btnY      = y + PADDING + 10 + 6;
        int btnTotalW = BTN_W * 2 + BTN_GAP;
        int btnStartX = x + (totalW - btnTotalW) / 2;

        int yesX = btnStartX;
        // Bounds are inclusive on all sides, and YES is tested first.
        if (mouseX >= yesX && mouseX <= yesX + BTN_W && mouseY >= btnY && mouseY <= btnY + BTN_H) return 1;

        int noX = btnStartX + BTN_W + BTN_GAP;
        if (mouseX >= noX && mouseX <= noX + BTN_W && mouseY >= btnY && mouseY <= btnY + BTN_H) return -1;

        // Points in the gap between the buttons, or anywhere else, give 0.
        return 0;
    }

    private Font font() {
        return Minecraft.getInstance().font;
    }
}
