/*
 * Draws the party bar from two sources. The local player's square comes from HubPartyData's local
 * slot rather than from the context's slot list. The friend square is always drawn and takes its
 * online count from FriendsScreen.onlineFriends. Positions come from HubLayout's youBoxX and
 * friendBoxX, so the two squares sit side by side one gap apart.
 */
package syvilor.client.screen.hub;

import syvilor.client.screen.FriendsScreen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Bottom party HUD: YOU and FRIEND squares.
 */
public final class HubPartyBarRenderer {

    private static final int SLOT_BG = 0xCC1A1C1A;
    private static final int SLOT_BORDER = 0xFF2C312A;
    private static final int SLOT_LOCAL_BORDER = 0xFFE0A04A;
    private static final int NAME_TEXT = 0xFFFFFFFF;
    private static final int SUB_TEXT = 0xFF6F766B;
    private static final int BADGE_ONLINE_BG = 0xFFE0A04A;
    private static final int BADGE_ONLINE_BORDER = 0xFFFFFFFF;
    private static final int BADGE_ONLINE_TEXT = 0xFFFFFFFF;
    private static final int BADGE_SIZE = 14;

    public void render(GuiGraphics g, Font font, HubRenderContext ctx) {
        HubLayout layout = ctx.layout();
        int slotSize = layout.partySlotSize();
        int y = layout.partyBarY();

        int onlineCount = FriendsScreen.onlineFriends.size();

        HubPartyEntry localPlayer = HubPartyData.getEntry(HubLayout.LOCAL_SLOT_INDEX);
        // Nothing is drawn in the YOU position while the local slot is empty, as after
        // HubPartyData.clear.
        if (localPlayer != null) {
            renderMemberSlot(g, font, localPlayer,
                    layout.youBoxX(), y, slotSize);
        }

        renderFriendBox(g, font, layout.friendBoxX(), y, slotSize,
                onlineCount, ctx.friendDropdownOpen());
    }

    private void renderFriendBox(GuiGraphics g, Font font, int x, int y, int size, int onlineCount, boolean dropdownOpen) {
        // An open dropdown shows as an accent border plus a 3 px accent strip along the top.
        int border = dropdownOpen ? 0xFFE0A04A : 0xFF3A4034;
        int bg = SLOT_BG;

        g.fill(x, y, x + size, y + size, bg);
        g.renderOutline(x, y, size, size, border);
        if (dropdownOpen) {
            g.fill(x, y, x + size, y + 3, 0xFFE0A04A);
        }

        int cx = x + size / 2;
        int cy = y + size / 2;
        g.drawCenteredString(font, Component.literal("F"), cx, cy - 4, 0xFF9ACDAF);
        g.drawCenteredString(font, Component.literal("Friend"), cx, y + size + 2, SUB_TEXT);

        // With no friends online the badge is left out entirely rather than showing 0.
        if (onlineCount > 0) {
            renderOnlineBadge(g, font, x, y, size, onlineCount);
        }
    }

    private void renderOnlineBadge(GuiGraphics g, Font font, int x, int y, int size, int onlineCount) {
        // Counts above 99 show as 99+. The badge is at least 14 px wide, or text width plus 6 when
        // that is wider, and it overhangs the square by 2 px on the right and 4 px above; text
        // under 8 px wide gives a 14 px badge.
        String countText = onlineCount > 99 ? "99+" : String.valueOf(onlineCount);
        int textW = font.width(countText);
        int badgeW = Math.max(BADGE_SIZE, textW + 6);
        int badgeX = x + size - badgeW + 2;
        int badgeY = y - 4;

        g.fill(badgeX, badgeY, badgeX + badgeW, badgeY + BADGE_SIZE, BADGE_ONLINE_BG);
        g.renderOutline(badgeX, badgeY, badgeW, BADGE_SIZE, BADGE_ONLINE_BORDER);
        g.drawCenteredString(font, Component.literal(countText),
                badgeX + badgeW / 2, badgeY + 3, BADGE_ONLINE_TEXT);
    }

    private void renderMemberSlot(GuiGraphics g, Font font, HubPartyEntry entry, int x, int y, int size) {
        if (entry.isLocal()) {
            g.fill(x, y, x + size, y + size, 0xCC1E221C);
            g.renderOutline(x, y, size, size, SLOT_LOCAL_BORDER);
            g.fill(x, y, x + size, y + 3, SLOT_LOCAL_BORDER);
        } else {
            g.fill(x, y, x + size, y + size, SLOT_BG);
            g.renderOutline(x, y, size, size, SLOT_BORDER);
        }

        int cx = x + size / 2;
        // The local entry is labelled YOU instead of its name. The faction line is skipped when
        // faction is empty, which is how HubPartyData leaves it before a character is created.
        String label = entry.isLocal() ? "YOU" : entry.name();
        g.drawCenteredString(font, Component.literal(label), cx, y + 8, NAME_TEXT);

        String lv = "LV" + entry.level();
        g.drawCenteredString(font, Component.literal(lv), cx, y + 20, 0xFF9E9E9E);

        if (!entry.faction().isEmpty()) {
            g.drawCenteredString(font, Component.literal(entry.faction().toUpperCase()),
                    cx, y + 30, 0xFF9ACDAF);
        }
    }
}
