/*
 * Draws the ready count label and a horizontal progress bar under it at LobbyLayout.statusStripY,
 * filling the bar by the share of ready players.
 */
package syvilor.client.screen.lobby;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Ready-count progress strip between the squad row and action bar.
 */
public final class LobbyStatusStripRenderer {

    private static final int BAR_W = 280;
    private static final int BAR_H = 6;

    public void render(GuiGraphics g, Font font, LobbyRenderContext ctx) {
        LobbyLayout layout = ctx.layout();
        int centerX = layout.centerX();
        int y = layout.statusStripY();

        int readyCount = ctx.readyCount();
        // The divisor is at least 1 so an empty lobby does not divide by zero; the label still
        // shows the raw count, such as "0/0".
        int total = Math.max(ctx.playerCount(), 1);
        float ratio = Math.min(1.0f, (float) readyCount / total);

        String label = readyCount + "/" + ctx.playerCount() + " OPERATIVES READY";
        g.drawCenteredString(font, Component.literal(label), centerX, y, LobbyTheme.SECONDARY);

        int barX = centerX - BAR_W / 2;
        int barY = y + 14;
        g.fill(barX, barY, barX + BAR_W, barY + BAR_H, 0x442C312A);
        if (ratio > 0) {
            // Example: 3 of 4 ready gives 0.75 and 210 px; any nonzero share gets at least 2 px so
            // a single ready player stays visible.
            int fillW = Math.max(2, Math.round(BAR_W * ratio));
            // Green only when every member is ready and there is at least one member; otherwise
            // the accent color.
            int fillColor = readyCount == ctx.playerCount() && ctx.playerCount() > 0
                    ? LobbyTheme.READY_GREEN : LobbyTheme.ACCENT;
            g.fill(barX, barY, barX + fillW, barY + BAR_H, fillColor);
        }
        g.renderOutline(barX, barY, BAR_W, BAR_H, LobbyTheme.BORDER);
    }
}
