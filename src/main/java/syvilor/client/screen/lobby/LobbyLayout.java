/*
 * Turns a screen size into the pixel positions of the lobby's stacked bands (header, squad row,
 * status strip, countdown, action bar) using LobbyTheme sizes, and gives per-slot helpers that
 * renderers use to place the five squad frames.
 */
package syvilor.client.screen.lobby;

public record LobbyLayout(
        int screenW,
        int screenH,
        int centerX,
        int headerY,
        int headerH,
        int squadRowY,
        int slotSpacing,
        int statusStripY,
        int statusStripH,
        int actionBarY,
        int actionBarX,
        int actionBarW,
        int actionBarH,
        int countdownY) {

    /**
     * Example for 854x480: centerX 427, squadRowY 190, statusStripY 378, countdownY 434,
     * actionBarY 416, actionBarX 197; the squad row sits 50 px above the vertical middle.
     */
    public static LobbyLayout compute(int width, int height) {
        int centerX = width / 2;
        int headerY = 8;
        int squadRowY = height / 2 - 50;
        int statusStripY = squadRowY + LobbyTheme.SLOT_H + 28;
        int actionBarY = height - LobbyTheme.ACTION_BAR_H - 8;
        int actionBarX = centerX - LobbyTheme.PANEL_W / 2;
        int countdownY = statusStripY + LobbyTheme.STATUS_STRIP_H + 20;
        return new LobbyLayout(width, height, centerX, headerY, LobbyTheme.HEADER_H,
                squadRowY, LobbyTheme.SLOT_SPACING, statusStripY, LobbyTheme.STATUS_STRIP_H,
                actionBarY, actionBarX, LobbyTheme.PANEL_W, LobbyTheme.ACTION_BAR_H, countdownY);
    }

    /**
     * Slot 2 is the middle one; with centerX 427 and spacing 125, slot 0 lands at 177 and slot 4
     * at 677.
     */
    public int slotCenterX(int slotIndex) {
        return centerX + (slotIndex - 2) * slotSpacing;
    }

    public int slotLeft(int slotIndex) {
        return slotCenterX(slotIndex) - LobbyTheme.SLOT_W / 2;
    }

    /**
     * Same for every slot; squadRowY 190 gives a frame top of 170.
     */
    public int slotTop() {
        return squadRowY - LobbyTheme.SLOT_MODEL_Y_OFFSET - 10;
    }
}
