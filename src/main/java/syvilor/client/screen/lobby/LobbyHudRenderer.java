/*
 * Builds the lobby HUD by running six section renderers over one render context in a fixed
 * back-to-front order, so each later section paints over the earlier ones.
 */
package syvilor.client.screen.lobby;

import net.minecraft.client.gui.GuiGraphics;

public final class LobbyHudRenderer {
    private final LobbyBackgroundRenderer backgroundRenderer = new LobbyBackgroundRenderer();
    private final LobbyHeaderRenderer headerRenderer = new LobbyHeaderRenderer();
    private final LobbySquadSlotRenderer squadSlotRenderer = new LobbySquadSlotRenderer();
    private final LobbyStatusStripRenderer statusStripRenderer = new LobbyStatusStripRenderer();
    private final LobbyActionBarRenderer actionBarRenderer = new LobbyActionBarRenderer();
    private final LobbyCountdownRenderer countdownRenderer = new LobbyCountdownRenderer();

    public void render(GuiGraphics g, LobbyRenderContext ctx) {
        // The background goes first because it fills the whole screen.
        backgroundRenderer.render(g, ctx.layout());
        headerRenderer.render(g, ctx.font(), ctx);
        squadSlotRenderer.render(g, ctx.font(), ctx);
        statusStripRenderer.render(g, ctx.font(), ctx);
        countdownRenderer.render(g, ctx.font(), ctx);
        // The action bar draws last, after the countdown, so it stays on top of anything that
        // overlaps its rectangle.
        actionBarRenderer.render(g, ctx.layout());
    }
}
