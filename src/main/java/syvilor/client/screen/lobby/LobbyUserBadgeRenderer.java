/*
 * Lays out and draws a chip with the local player's name next to a copy area on its right, and
 * puts that name on the system clipboard. compute places both boxes from a right edge,
 * renderNameChip draws only the name part, and copyUsername copies the same text the chip shows.
 */
package syvilor.client.screen.lobby;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Name chip for the local username, with a clipboard copy action.
 */
public final class LobbyUserBadgeRenderer {

    public static final int CHIP_H = 22;
    public static final int COPY_W = 44;
    private static final int NAME_PAD_H = 12;
    private static final int GAP = 6;

    private LobbyUserBadgeRenderer() {}

    public record Layout(int nameX, int nameY, int nameW, int copyX, int copyY) {}

    public static String localUsername(Minecraft mc) {
        // Falls back to a dash when no player exists, and that dash is what gets copied.
        return mc.player != null ? mc.player.getName().getString() : "—";
    }

    public static void copyUsername(Minecraft mc) {
        mc.keyboardHandler.setClipboard(localUsername(mc));
    }

    /**
     * Works right to left: copy area flush with rightEdge, a 6 px gap, then the name chip.
     * Example: text width 60, rightEdge 400 gives nameW 84, copyX 356, nameX 266.
     */
    public static Layout compute(Font font, String username, int rightEdge, int chipY) {
        int nameW = font.width(username) + NAME_PAD_H * 2;
        int copyX = rightEdge - COPY_W;
        int nameX = copyX - GAP - nameW;
        return new Layout(nameX, chipY, nameW, copyX, chipY);
    }

    /**
     * Text is centered horizontally in the chip and sits 7 px below its top inside the 22 px
     * height.
     */
    public static void renderNameChip(GuiGraphics g, Font font, String username, Layout layout) {
        g.fill(layout.nameX(), layout.nameY(),
                layout.nameX() + layout.nameW(), layout.nameY() + CHIP_H, 0xCC1A1C1A);
        g.renderOutline(layout.nameX(), layout.nameY(), layout.nameW(), CHIP_H, LobbyTheme.BORDER);
        g.drawCenteredString(font, Component.literal(username),
                layout.nameX() + layout.nameW() / 2, layout.nameY() + 7, LobbyTheme.ACCENT);
    }
}
