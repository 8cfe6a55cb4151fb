/*
 * Draws a centered "DEPLOYING IN n" label while a countdown is active, with a larger, red, pulsing
 * style for the last five seconds.
 */
package syvilor.client.screen.lobby;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class LobbyCountdownRenderer {
    public void render(GuiGraphics g, Font font, LobbyRenderContext ctx) {
        if (!ctx.countdownActive() || ctx.countdownSeconds() <= 0) {
            return;
        }

        LobbyLayout layout = ctx.layout();
        int centerX = layout.centerX();
        int color = ctx.countdownSeconds() <= 5 ? 0xFFB64437 : 0xFF4CAF50;
        // At five seconds or less the scale swings between 1.5 and 1.7 on a sine of wall-clock
        // time, one radian per 150 ms. Before that it stays at 1.4.
        float scale = ctx.countdownSeconds() <= 5
                ? 1.6f + 0.1f * (float) Math.sin(System.currentTimeMillis() / 150.0)
                : 1.4f;
        String status = "DEPLOYING IN " + ctx.countdownSeconds();
        g.pose().pushPose();
        g.pose().translate(centerX, layout.countdownY(), 0);
        g.pose().scale(scale, scale, 1f);
        g.drawCenteredString(font, Component.literal(status), 0, 0, color);
        g.pose().popPose();
    }
}
