/*
 * Paints the header band: a translucent strip with a bottom divider, a logo cropped from its
 * texture, a two-line title beside it, a centered map chip, and at the right edge the local user's
 * name badge with a team-count chip just left of it. Both right-side chips recompute the badge
 * layout from the same username, font, edge and row, so they line up without sharing state.
 */
package syvilor.client.screen.lobby;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class LobbyHeaderRenderer {
    private static final ResourceLocation LOGO =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/logo.png");
    private static final int LOGO_U = 42;
    private static final int LOGO_V = 299;
    private static final int LOGO_SRC_W = 1462;
    private static final int LOGO_SRC_H = 328;
    private static final int LOGO_TEX_W = 1536;
    private static final int LOGO_TEX_H = 1024;
    private static final int LOGO_DST_W = 120;
    private static final int LOGO_DST_H = 26;

    public void render(GuiGraphics g, Font font, LobbyRenderContext ctx) {
        LobbyLayout layout = ctx.layout();
        int headerBottom = layout.headerY() + layout.headerH();
        g.fill(0, layout.headerY(), layout.screenW(), headerBottom, 0x880A0E0C);
        g.fill(0, headerBottom - 1, layout.screenW(), headerBottom, 0xFF2C312A);

        int logoX = 16;
        // Centers the 26-pixel-tall logo vertically within the header height.
        int logoY = layout.headerY() + (layout.headerH() - LOGO_DST_H) / 2;
        // Copies the 1462x328 region at (42, 299) of the 1536x1024 texture and scales it into
        // 120x26 pixels.
        g.blit(LOGO, logoX, logoY, LOGO_DST_W, LOGO_DST_H,
                LOGO_U, LOGO_V, LOGO_SRC_W, LOGO_SRC_H, LOGO_TEX_W, LOGO_TEX_H);

        int titleX = logoX + LOGO_DST_W + 12;
        int titleY = layout.headerY() + 14;
        g.drawString(font, Component.literal("RAID LOBBY"), titleX, titleY, 0xFFB64437, false);
        g.drawString(font, Component.literal("PRE-DEPLOYMENT BRIEFING"), titleX, titleY + 12, 0xFF6F766B, false);

        renderMapChip(g, font, ctx, layout.centerX());
        renderUserBadge(g, font, ctx, layout.screenW() - 16);
        // Must get the same rightEdge as renderUserBadge, because the team chip positions itself
        // from the badge layout it recomputes.
        renderTeamChip(g, font, ctx, layout.screenW() - 16);
    }

    private void renderUserBadge(GuiGraphics g, Font font, LobbyRenderContext ctx, int rightEdge) {
        int chipY = layoutChipY(ctx.layout());
        String username = LobbyUserBadgeRenderer.localUsername(ctx.minecraft());
        LobbyUserBadgeRenderer.Layout badge = LobbyUserBadgeRenderer.compute(font, username, rightEdge, chipY);

        LobbyUserBadgeRenderer.renderNameChip(g, font, username, badge);
    }

    private void renderMapChip(GuiGraphics g, Font font, LobbyRenderContext ctx, int centerX) {
        // Requires a non-null selected map name.
        String mapLabel = "MAP: " + ctx.selectedMap().toUpperCase();
        // The chip is the label width plus 12 pixels of padding per side, and it is centered on
        // centerX.
        int chipW = font.width(mapLabel) + 24;
        int chipH = 22;
        int chipX = centerX - chipW / 2;
        int chipY = layoutChipY(ctx.layout());
        g.fill(chipX, chipY, chipX + chipW, chipY + chipH, 0xCC1A1C1A);
        g.renderOutline(chipX, chipY, chipW, chipH, 0xFF2C312A);
        g.fill(chipX, chipY, chipX + chipW, chipY + 2, 0xFFE0A04A);
        g.drawCenteredString(font, Component.literal(mapLabel), centerX, chipY + 7, 0xFF9ACDAF);
    }

    private void renderTeamChip(GuiGraphics g, Font font, LobbyRenderContext ctx, int rightEdge) {
        String teamLabel = "TEAM " + ctx.playerCount() + "/5";
        int chipW = font.width(teamLabel) + 20;
        int chipH = 22;
        int chipY = layoutChipY(ctx.layout());
        String username = LobbyUserBadgeRenderer.localUsername(ctx.minecraft());
        LobbyUserBadgeRenderer.Layout badge = LobbyUserBadgeRenderer.compute(font, username, rightEdge, chipY);
        // The chip's right edge sits 10 pixels left of the badge's name x. For example, nameX 400
        // and chipW 60 give chipX 330.
        int chipX = badge.nameX() - 10 - chipW;

        g.fill(chipX, chipY, chipX + chipW, chipY + chipH, 0xCC1A1C1A);
        g.renderOutline(chipX, chipY, chipW, chipH, 0xFF2C312A);
        g.drawCenteredString(font, Component.literal(teamLabel), chipX + chipW / 2, chipY + 7, 0xFFC9C9C0);
    }

    /**
     * Centers the 22-pixel chips vertically in the header. A header at y 0 with height 40 gives
     * chip y 9.
     */
    private int layoutChipY(LobbyLayout layout) {
        return layout.headerY() + (layout.headerH() - 22) / 2;
    }
}
