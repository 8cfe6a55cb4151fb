/*
 * Draws the top nav bar: a background with a 1 px bottom line, the tabs from left to right in
 * HubNavTab order, then two chips on the right. LobbyUserBadgeRenderer lays out the username chip
 * against the right padding. The team chip, showing party count over party maximum, is placed to
 * the left of the x that layout reports.
 */
package syvilor.client.screen.hub;

import syvilor.client.screen.lobby.LobbyUserBadgeRenderer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

public final class HubNavRenderer {

    private static final int BG = 0xCC0A0E0C;
    private static final int BORDER_BOTTOM = 0xFF2C312A;
    private static final int TAB_ACTIVE_BG = 0xCC2A3A2A;
    private static final int TAB_ACTIVE_BORDER = 0xFFE0A04A;
    private static final int TAB_TEXT_ACTIVE = 0xFFFFFFFF;
    private static final int TAB_TEXT_IDLE = 0xFF6F766B;
    private static final int TEAM_BG = 0xCC1A1C1A;
    private static final int TEAM_BORDER = 0xFF2C312A;
    private static final int TEAM_TEXT = 0xFF9ACDAF;

    private static final int TAB_PAD = 14;
    private static final int TAB_H = 28;
    private static final int RIGHT_PAD = 16;
    private static final int TEAM_GAP = 10;

    public void render(GuiGraphics g, Font font, HubRenderContext ctx) {
        HubLayout layout = ctx.layout();
        int y = layout.navY();
        int x = RIGHT_PAD;

        g.fill(0, y, layout.screenW(), y + layout.navH(), BG);
        g.fill(0, y + layout.navH() - 1, layout.screenW(), y + layout.navH(), BORDER_BOTTOM);

        for (HubNavTab tab : HubNavTab.values()) {
            // HIDEOUT, TRADE and SHOP get no tab here, so they take no space, and no tab is
            // highlighted when one of them is active.
            if (tab == HubNavTab.HIDEOUT || tab == HubNavTab.TRADE || tab == HubNavTab.SHOP) {
                continue;
            }
            String label = tab.label();
            // Each tab is its label width plus 14 px padding on both sides, and the next tab
            // starts 6 px later: a 30 px label gives a 58 px tab and a 64 px step.
            int tabW = font.width(label) + TAB_PAD * 2;
            boolean active = tab == ctx.activeTab();

            if (active) {
                g.fill(x, y + 4, x + tabW, y + 4 + TAB_H, TAB_ACTIVE_BG);
                g.fill(x, y + 4, x + tabW, y + 6, TAB_ACTIVE_BORDER);
            }

            int textColor = active ? TAB_TEXT_ACTIVE : TAB_TEXT_IDLE;
            g.drawString(font, Component.literal(label), x + TAB_PAD, y + 12, textColor, false);
            x += tabW + 6;
        }

        int chipY = y + 7;
        int rightEdge = layout.screenW() - RIGHT_PAD;

        String username = LobbyUserBadgeRenderer.localUsername(ctx.minecraft());
        LobbyUserBadgeRenderer.Layout userBadge =
                LobbyUserBadgeRenderer.compute(font, username, rightEdge, chipY);
        LobbyUserBadgeRenderer.renderNameChip(g, font, username, userBadge);

        // The translated ui.syvilor.team string is formatted with partyCount and partyMax.
        String teamLabel = I18n.get("ui.syvilor.team", ctx.partyCount(), ctx.partyMax());
        int teamW = font.width(teamLabel) + 16;
        int teamX = userBadge.nameX() - TEAM_GAP - teamW;

        g.fill(teamX, chipY, teamX + teamW, chipY + 22, TEAM_BG);
        g.renderOutline(teamX, chipY, teamW, 22, TEAM_BORDER);
        g.drawCenteredString(font, Component.literal(teamLabel), teamX + teamW / 2, chipY + 7, TEAM_TEXT);
    }

}
