/*
 * Shows a scrollable list of online friends beside an anchor, six rows at a time, under a title
 * and above a "+ ADD" footer. Friend ids, names and statuses are read from static FriendsScreen
 * collections on each open, click and render. open and openHub toggle the dropdown and fix its
 * width and position. handleClick and handleScroll change the scroll offset or close it, and
 * render draws it. totalFriends is refreshed only in handleClick and render, so the scroll checks
 * use the count seen at the last of those calls. Picking a friend sends an INVITE
 * LobbyActionPacket to the server.
 */
package syvilor.client.screen.lobby;

import syvilor.client.screen.FriendsScreen;
import syvilor.network.friends.FriendStatus;
import syvilor.network.lobby.LobbyActionPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Reusable 6-slot-at-a-time scrollable friend dropdown with an optional "+ ADD" footer.
 */
public final class LobbyInviteDropdownRenderer {
    /**
     * BELOW opens under the anchor, centered on it. ABOVE opens over the anchor, aligned to its
     * right edge.
     */
    public enum AnchorDirection { BELOW, ABOVE }

    /**
     * Pixel heights of a friend row and of the footer row. dropdownHeight, the hit tests and the
     * drawing all step by these.
     */
    public static final int ROW_H = 22;
    public static final int ADD_ROW_H = 24;
    /**
     * At most this many friend rows show at once. Any more friends turn on the scrollbar.
     */
    public static final int MAX_VISIBLE = 6;
    /**
     * computeWidth clamps the content-driven width to this range. openHub can go past MAX_W when a
     * real screen width is given, and computeDropdownX may shrink the width to fit the screen.
     */
    public static final int MIN_W = 160;
    public static final int MAX_W = 280;
    /**
     * Width of the scrollbar column. contentWidth subtracts it, plus a 2-pixel gap, whenever the
     * list scrolls.
     */
    public static final int SCROLLBAR_W = 8;
    /**
     * Height of the up and down arrow hit zones in the scrollbar column.
     */
    public static final int ARROW_H = 10;

    /** When set, rows show per-row Invite buttons instead of being clickable name rows. */
    private final boolean showInviteButtons;
    /**
     * Called with "+ADD" when the footer row is clicked. When it is null, footer clicks do
     * nothing, though the row is still drawn and highlighted.
     */
    private final Consumer<String> onAddFriendClick;
    private final AnchorDirection direction;

    /**
     * Index of the slot the dropdown was opened for. Any negative value means closed.
     */
    private int activeSlot = -1; // -1 = closed
    /**
     * Top-left corner, set only when the dropdown opens.
     */
    private int x, y;
    private int width = MIN_W;
    /**
     * Index of the first friend shown, kept between 0 and totalFriends minus MAX_VISIBLE.
     */
    private int scrollOffset = 0;
    /**
     * Friend count cached at the last handleClick or render. handleScroll and needsScrollbar read
     * it, so it can lag behind the live set.
     */
    private int totalFriends = 0;

    public LobbyInviteDropdownRenderer() {
        this(AnchorDirection.BELOW, false, null);
    }

    public LobbyInviteDropdownRenderer(AnchorDirection direction, boolean showInviteButtons) {
        this(direction, showInviteButtons, null);
    }

    public LobbyInviteDropdownRenderer(AnchorDirection direction, boolean showInviteButtons, Consumer<String> onAddFriendClick) {
        this.direction = direction;
        this.showInviteButtons = showInviteButtons;
        this.onAddFriendClick = onAddFriendClick;
    }

    public boolean isOpen() {
        return activeSlot >= 0;
    }

    public int getActiveSlot() {
        return activeSlot;
    }

    /**
     * Toggles a row-anchored dropdown: clicking the same slot that's already open closes it,
     * otherwise opens it below/above the given anchor rect (row direction).
     */
    public void open(int slotIndex, int anchorX, int anchorY, int anchorW, Font font) {
        // Integer.MAX_VALUE means the screen width is unknown: the width caps at MAX_W and no
        // horizontal clamping is done.
        open(slotIndex, anchorX, anchorY, anchorW, font, Integer.MAX_VALUE);
    }

    public void open(int slotIndex, int anchorX, int anchorY, int anchorW, Font font, int screenWidth) {
        openAnchored(slotIndex, anchorX, anchorY, anchorW, font, screenWidth, false);
    }

    /**
     * Toggles the dropdown like {@link #open}, but makes it at least as wide as the anchor.
     */
    public void openHub(int slotIndex, int anchorX, int anchorY, int anchorW, Font font, int screenWidth) {
        openAnchored(slotIndex, anchorX, anchorY, anchorW, font, screenWidth, true);
    }

    private void openAnchored(int slotIndex, int anchorX, int anchorY, int anchorW, Font font, int screenWidth, boolean spanAnchorWidth) {
        // Opening the same slot again acts as a toggle and closes the dropdown.
        if (activeSlot == slotIndex) {
            close();
            return;
        }
        activeSlot = slotIndex;
        int contentWidth = computeWidth(font);
        // Optionally span the anchor instead of staying friend-row narrow.
        width = spanAnchorWidth ? Math.max(contentWidth, anchorW) : contentWidth;
        // Every opening starts at the top of the list.
        scrollOffset = 0;

        // Must come after the width is set, because computeDropdownX reads the width and may
        // shrink it before positioning.
        x = computeDropdownX(anchorX, anchorW, screenWidth);
        y = computeY(anchorY, font);
    }

    private int computeDropdownX(int anchorX, int anchorW, int screenWidth) {
        final int margin = 8;
        // With a known screen, the dropdown may be as wide as the screen minus 8 pixels on each
        // side.
        int maxWidth = screenWidth == Integer.MAX_VALUE ? MAX_W : screenWidth - margin * 2;
        width = Math.min(width, maxWidth);
        // ABOVE: right-align with the anchor but not past its left edge; BELOW: center on the anchor.
        int dropdownX = direction == AnchorDirection.ABOVE
                ? anchorX + anchorW - width
                : anchorX + anchorW / 2 - width / 2;
        // For example, an anchor at x 100 with width 120 and a dropdown width of 160 gives 60,
        // which is reset to 100.
        if (direction == AnchorDirection.ABOVE && dropdownX < anchorX) {
            dropdownX = anchorX;
        }
        if (screenWidth == Integer.MAX_VALUE) {
            return dropdownX;
        }
        // Clamps x into the range 8 to screenWidth minus 8 minus width. Since width is at most
        // screenWidth minus 16, the range is never empty. For example, screen 400, width 160 and x
        // 300 give 232.
        return Math.max(margin, Math.min(dropdownX, screenWidth - margin - width));
    }

    public void close() {
        activeSlot = -1;
        scrollOffset = 0;
    }

    private int computeY(int anchorY, Font font) {
        // The height uses the current friend count, so ABOVE puts the bottom edge 4 pixels above
        // the anchor. Later changes to the set do not move it.
        int friendCount = FriendsScreen.onlineFriends.size();
        int visibleCount = Math.min(friendCount, MAX_VISIBLE);
        int ddH = dropdownHeight(visibleCount);
        return direction == AnchorDirection.ABOVE
                ? anchorY - ddH - 4
                : anchorY + 4;
    }

    public int computeWidth(Font font) {
        // Starts from the footer label plus padding, so an empty list still has a width, which the
        // final clamp raises to MIN_W.
        int maxRowW = font.width("+ ADD") + 24;
        for (UUID uuid : FriendsScreen.onlineFriends) {
            String name = FriendsScreen.friendNames.getOrDefault(uuid, "Unknown");
            FriendStatus status = FriendsScreen.friendStatuses.getOrDefault(uuid, FriendStatus.ONLINE);
            StatusStyle style = statusStyle(status);
            // Each row counts the glyph and name, the status label and 16 pixels of padding, plus
            // 64 for the invite button column or 10 otherwise.
            int rowW = font.width(style.dot() + " " + name) + font.width(style.label()) + 16;

            if (showInviteButtons) {
                rowW += 64;
            } else {
                rowW += 10;
            }

            if (rowW > maxRowW) maxRowW = rowW;
        }
        // For example, a widest row of 300 yields 280, and one of 100 yields 160.
        return Math.max(MIN_W, Math.min(MAX_W, maxRowW));
    }

    public boolean handleScroll(double scrollY) {
        // Returns false without scrolling when the dropdown is closed or all friends fit, so the
        // caller can handle the scroll.
        if (!isOpen() || !needsScrollbar()) return false;
        int maxOffset = Math.max(0, totalFriends - MAX_VISIBLE);
        // A negative scrollY moves one row down the list and a positive one moves one row up, each
        // clamped at the ends. Zero changes nothing but still counts as handled.
        if (scrollY < 0) {
            scrollOffset = Math.min(maxOffset, scrollOffset + 1);
        } else if (scrollY > 0) {
            scrollOffset = Math.max(0, scrollOffset - 1);
        }
        return true;
    }

    /** Returns true if the click landed inside the open dropdown. Closes dropdown on click outside. */
    public boolean handleClick(double mx, double my, Font font) {
        if (!isOpen()) return false;

        Set<UUID> friendsSet = FriendsScreen.onlineFriends;
        // Copies the set into a list so rows can be indexed. A clicked row maps to the friend
        // render drew there only while the set's iteration order stays the same.
        List<UUID> friendsList = new ArrayList<>(friendsSet);
        totalFriends = friendsList.size();

        int visibleCount = Math.min(totalFriends, MAX_VISIBLE);
        int ddH = dropdownHeight(visibleCount);
        int contentW = contentWidth();
        boolean scrollbar = needsScrollbar();
        int maxOffset = Math.max(0, totalFriends - MAX_VISIBLE);

        // The bounds are inclusive on every edge, like the hover tests in render. Any click
        // outside closes the dropdown.
        if (mx < x || mx > x + width || my < y || my > y + ddH) {
            close();
            return false; // click fell outside the dropdown
        }

        // Clicks in the scrollbar column, which starts one pixel past the content area, go to the
        // arrows and the track.
        if (scrollbar && mx >= x + contentW + 1) {
            return handleScrollbarClick(mx, my, ddH, contentW, maxOffset);
        }

        // Friend rows begin 18 pixels below the top, under the title.
        int rowY = y + 18;
        for (int i = 0; i < visibleCount; i++) {
            // Row ranges are inclusive at both ends, so a click on a shared boundary matches the
            // upper row first.
            if (my >= rowY && my <= rowY + ROW_H) {
                int realIdx = i + scrollOffset;
                if (realIdx < totalFriends) {
                    UUID friendUuid = friendsList.get(realIdx);
                    // In button mode a row click must land on that row's INVITE button. A click
                    // anywhere else on the row is consumed without sending anything.
                    if (showInviteButtons) {
                        if (isInviteButtonHit(mx, my, rowY, contentW)) {
                            // Sends an INVITE action carrying the friend's UUID, then closes, so
                            // one click sends one invite.
                            PacketDistributor.sendToServer(new LobbyActionPacket("INVITE", friendUuid, null, false));
                            close();
                        }
                    } else {
                        PacketDistributor.sendToServer(new LobbyActionPacket("INVITE", friendUuid, null, false));
                        close();
                    }
                }
                // Any click inside a friend row band is consumed, even one past the end of the
                // list.
                return true;
            }
            rowY += ROW_H;
        }

        // "+ ADD" row only reacts when a callback is set.
        int addRowY = y + 18 + visibleCount * ROW_H;
        if (my >= addRowY && my <= addRowY + ADD_ROW_H && onAddFriendClick != null) {
            onAddFriendClick.accept("+ADD");
            close();
            return true;
        }

        return true; // inside the dropdown, just not on a clickable row
    }

    /**
     * Fixed size of each row's INVITE button, which sits 4 pixels inside the content's right edge
     * and 3 pixels below the row top.
     */
    public static final int INVITE_BTN_W = 52;
    public static final int INVITE_BTN_H = 16;

    private boolean isInviteButtonHit(double mx, double my, int rowY, int contentW) {
        int inviteX = inviteButtonX(contentW);
        int inviteY = rowY + 3;
        return mx >= inviteX && mx <= inviteX + INVITE_BTN_W && my >= inviteY && my <= inviteY + INVITE_BTN_H;
    }

    private int inviteButtonX(int contentW) {
        // Shared by hit testing and drawing, so the clickable area matches where the button is
        // drawn.
        return x + contentW - INVITE_BTN_W - 4;
    }

    private boolean handleScrollbarClick(double mx, double my, int ddH, int contentW, int maxOffset) {
        // The up zone starts at y+26 and the down zone ends 26 pixels above the bottom. Each arrow
        // responds only while there is room to scroll its way.
        int arrowY0 = y + 4 + ROW_H;
        if (my >= arrowY0 && my <= arrowY0 + ARROW_H && scrollOffset > 0) {
            scrollOffset--;
            return true;
        }

        int arrowY1 = y + ddH - 4 - ROW_H - ARROW_H;
        if (my >= arrowY1 && my <= arrowY1 + ARROW_H && scrollOffset < maxOffset) {
            scrollOffset++;
            return true;
        }

        // Track click pages up or down toward the clicked half
        int trackTop = y + 4 + ROW_H + ARROW_H;
        // The track lies between the arrows with a 2-pixel gap above the down arrow. With six
        // rows, ddH is 174 and the track spans y+36 to y+136.
        int trackBottom = y + ddH - 4 - ROW_H - ARROW_H - 2;
        if (my >= trackTop && my <= trackBottom) {
            int trackMid = (trackTop + trackBottom) / 2;
            if (my < trackMid) {
                // A track click pages by MAX_VISIBLE-1, which is 5 rows, keeping one row of
                // overlap, clamped to 0 and maxOffset.
                scrollOffset = Math.max(0, scrollOffset - MAX_VISIBLE + 1);
            } else {
                scrollOffset = Math.min(maxOffset, scrollOffset + MAX_VISIBLE - 1);
            }
            return true;
        }
        // Other clicks in the scrollbar column are consumed without effect.
        return true;
    }

    public void render(GuiGraphics g, Font font, int mouseX, int mouseY) {
        if (!isOpen()) return;

        Set<UUID> friendsSet = FriendsScreen.onlineFriends;
        List<UUID> friendsList = new ArrayList<>(friendsSet);
        // Refreshes the cached count on every frame, which handleScroll later relies on.
        totalFriends = friendsList.size();

        int visibleCount = Math.min(totalFriends, MAX_VISIBLE);
        int ddH = dropdownHeight(visibleCount);
        int contentW = contentWidth();
        boolean scrollbar = needsScrollbar();
        int maxOffset = Math.max(0, totalFriends - MAX_VISIBLE);
        // Re-clamps the offset in case friends went offline since it was set. For example, offset
        // 4 with 8 friends falls to 2.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset));

        // Shell
        g.fill(x, y, x + width, y + ddH, 0xDD1A1C1A);
        g.renderOutline(x, y, width, ddH, 0xFF2C312A);
        g.fill(x, y, x + width, y + 2, 0xFFE0A04A);

        // The title is centered over the content area, not the scrollbar.
        g.drawCenteredString(font, Component.literal("INVITE OPERATIVE"), x + contentW / 2, y + 4, 0xFF9ACDAF);

        // The scrollbar, rows and footer are drawn after the shell, so they appear on top of it.
        renderScrollbar(g, font, ddH, contentW, scrollbar, maxOffset, mouseX, mouseY);
        renderRows(g, font, friendsList, visibleCount, contentW, mouseX, mouseY);
        renderAddRow(g, font, contentW, mouseX, mouseY, visibleCount);
    }

    private void renderScrollbar(GuiGraphics g, Font font, int ddH, int contentW, boolean scrollbar, int maxOffset, int mouseX, int mouseY) {
        if (!scrollbar) return;
        // Each arrow is drawn only when scrolling that way is possible, which matches when
        // handleScrollbarClick accepts it.
        int arrowY0 = y + 4 + ROW_H;
        if (scrollOffset > 0) {
            boolean hover = mouseX >= x + contentW + 1 && mouseX <= x + width - 1 && mouseY >= arrowY0 && mouseY <= arrowY0 + ARROW_H;
            int color = hover ? 0xFF9ACDAF : 0xFF6F766B;
            g.drawCenteredString(font, Component.literal("^"), x + contentW + 1 + SCROLLBAR_W / 2, arrowY0 - 1, color);
        }
        int arrowY1 = y + ddH - 4 - ROW_H - ARROW_H;
        if (scrollOffset < maxOffset) {
            boolean hover = mouseX >= x + contentW + 1 && mouseX <= x + width - 1 && mouseY >= arrowY1 && mouseY <= arrowY1 + ARROW_H;
            int color = hover ? 0xFF9ACDAF : 0xFF6F766B;
            g.drawCenteredString(font, Component.literal("v"), x + contentW + 1 + SCROLLBAR_W / 2, arrowY1 - 2, color);
        }

        int trackTop = y + 4 + ROW_H + ARROW_H;
        int trackBottom = y + ddH - 4 - ROW_H - ARROW_H - 2;
        int trackH = trackBottom - trackTop;
        // Skips the track and thumb when the track has no height.
        if (trackH <= 0) return;
        g.fill(x + contentW + 2, trackTop, x + width - 1, trackBottom, 0x442C312A);
        // The thumb height is proportional to the visible share, with a minimum of 8 pixels. For
        // example, 12 friends on a 100-pixel track give a 50-pixel thumb.
        float ratio = (float) MAX_VISIBLE / totalFriends;
        int thumbH = Math.max(8, (int) (trackH * ratio));
        // The thumb slides across trackH minus thumbH by scrollOffset over maxOffset. With offset
        // 3 of 6 on that track, it sits 25 pixels down.
        float thumbPos = maxOffset == 0 ? 0 : (float) scrollOffset / maxOffset;
        int thumbY = trackTop + (int) ((trackH - thumbH) * thumbPos);
        g.fill(x + contentW + 2, thumbY, x + width - 1, thumbY + thumbH, 0xAA9ACDAF);
    }

    private void renderRows(GuiGraphics g, Font font, List<UUID> friendsList, int visibleCount, int contentW, int mouseX, int mouseY) {
        int rowY = y + 18;
        for (int i = 0; i < visibleCount; i++) {
            int realIdx = i + scrollOffset;
            if (realIdx >= totalFriends) break;
            UUID friendUuid = friendsList.get(realIdx);
            String name = FriendsScreen.friendNames.getOrDefault(friendUuid, "Unknown");
            FriendStatus status = FriendsScreen.friendStatuses.getOrDefault(friendUuid, FriendStatus.ONLINE);
            StatusStyle style = statusStyle(status);
            // Whole-row hover highlighting applies only in name-row mode, since in button mode
            // only the button is clickable.
            boolean rowHover = !showInviteButtons && mouseX >= x + 2 && mouseX <= x + contentW && mouseY >= rowY && mouseY <= rowY + ROW_H;
            if (rowHover) {
                g.fill(x + 2, rowY, x + contentW, rowY + ROW_H, 0x443A6A3A);
            }
            // A hovered name turns white. Otherwise the status colour is used.
            g.drawString(font, Component.literal(style.dot() + " " + name), x + 8, rowY + 5, rowHover ? 0xFFFFFFFF : style.nameColor());

            if (showInviteButtons) {
                // In button mode the status label sits 6 pixels left of the INVITE button instead
                // of at the content edge.
                int statusX = inviteButtonX(contentW) - font.width(style.label()) - 6;
                g.drawString(font, Component.literal(style.label()), statusX, rowY + 5, 0xFF6F766B);
                renderInviteButton(g, font, rowY, contentW, mouseX, mouseY);
            } else {
                g.drawString(font, Component.literal(style.label()), x + contentW - font.width(style.label()) - 6, rowY + 5, 0xFF6F766B);
            }

            rowY += ROW_H;
        }
    }

    private void renderInviteButton(GuiGraphics g, Font font, int rowY, int contentW, int mouseX, int mouseY) {
        int inviteX = inviteButtonX(contentW);
        int inviteY = rowY + 3;
        boolean hover = mouseX >= inviteX && mouseX <= inviteX + INVITE_BTN_W && mouseY >= inviteY && mouseY <= inviteY + INVITE_BTN_H;
        // Hovering brightens the fill and switches the border to the accent colour.
        int bg = hover ? 0xCC3A4A2A : 0xAA2A3A2A;
        int border = hover ? 0xFFE0A04A : 0xFF2C312A;
        g.fill(inviteX, inviteY, inviteX + INVITE_BTN_W, inviteY + INVITE_BTN_H, bg);
        g.renderOutline(inviteX, inviteY, INVITE_BTN_W, INVITE_BTN_H, border);
        g.drawCenteredString(font, Component.literal("INVITE"), inviteX + INVITE_BTN_W / 2, inviteY + 4, hover ? 0xFFFFFFFF : 0xFF9ACDAF);
    }

    private void renderAddRow(GuiGraphics g, Font font, int contentW, int mouseX, int mouseY, int visibleCount) {
        // The footer sits right after the last visible row, at the same y the click handler tests.
        int rowY = y + 18 + visibleCount * ROW_H;
        boolean hover = mouseX >= x + 2 && mouseX <= x + contentW && mouseY >= rowY && mouseY <= rowY + ADD_ROW_H;
        if (hover) g.fill(x + 2, rowY, x + contentW, rowY + ADD_ROW_H, 0x443A6A3A);
        g.drawCenteredString(font, Component.literal("+ ADD"), x + contentW / 2, rowY + 6, hover ? 0xFFE0A04A : 0xFF6F766B);
    }

    private StatusStyle statusStyle(FriendStatus status) {
        // Every status other than IN_RAID and IN_LOBBY shares the Online style.
        return switch (status) {
            case IN_RAID -> new StatusStyle("*", "In Raid", 0xFFE06050);
            case IN_LOBBY -> new StatusStyle("~", "In Lobby", 0xFFE0A04A);
            default -> new StatusStyle("o", "Online", 0xFF9ACDAF);
        };
    }

    private int contentWidth() {
        // Width left for rows and title: the full width, minus SCROLLBAR_W and a 2-pixel gap when
        // the list scrolls.
        return width - (needsScrollbar() ? SCROLLBAR_W + 2 : 0);
    }

    private boolean needsScrollbar() {
        return totalFriends > MAX_VISIBLE;
    }

    private int dropdownHeight(int visibleCount) {
        // 18 pixels of title, one row per visible friend and the footer. Six friends give 18 + 132
        // + 24 = 174.
        return 18 + visibleCount * ROW_H + ADD_ROW_H;
    }

    /**
     * The glyph drawn before the name, the status text shown at the row's right, and the name
     * colour used when the row is not hovered.
     */
    private record StatusStyle(String dot, String label, int nameColor) {}
}
