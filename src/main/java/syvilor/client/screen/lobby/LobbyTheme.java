/*
 * Shared constants for the squad lobby: ARGB colors passed to GuiGraphics fills, outlines and
 * text, plus sizes in GUI pixels that LobbyLayout and the renderers combine into positions.
 */
package syvilor.client.screen.lobby;

/**
 * Design tokens for the squad lobby — palette, dimensions, and layout constants.
 */
public final class LobbyTheme {

    /**
     * Constants only; never instantiated.
     */
    private LobbyTheme() {}

    // ── Core palette ──────────────────────────────────────────────────────────

    public static final int ACCENT = 0xFFE0A04A;
    /**
     * Same value as DANGER.
     */
    public static final int TITLE = 0xFFB64437;
    public static final int SECONDARY = 0xFF9ACDAF;

    /**
     * The high byte is alpha, so this panel background is partly see-through, while PANEL_BG_SOLID
     * uses a higher alpha.
     */
    public static final int PANEL_BG = 0xCC1A1C1A;
    public static final int PANEL_BG_SOLID = 0xDD1A1C1A;
    public static final int BORDER = 0xFF2C312A;

    public static final int TEXT = 0xFFC9C9C0;
    public static final int TEXT_DIM = 0xFF9E9E9E;
    public static final int TEXT_MUTED = 0xFF6F766B;
    public static final int TEXT_WHITE = 0xFFFFFFFF;

    public static final int HOST_GOLD = 0xFFFFD700;
    public static final int READY_GREEN = 0xFF4CAF50;
    /**
     * Same value as TEXT_MUTED.
     */
    public static final int WAITING_GRAY = 0xFF6F766B;
    public static final int DANGER = 0xFFB64437;
    public static final int DANGER_HOVER = 0xFFE06050;

    public static final int DIM_OVERLAY = 0x90000000;
    public static final int VIGNETTE_TOP = 0xAA000000;
    public static final int EDGE_LINE = 0xFF2C302A;

    public static final int SLOT_EMPTY_BORDER = 0xFF3A4034;
    public static final int SLOT_HOVER = 0x443A6A3A;
    /**
     * Same RGB as ACCENT at low alpha, drawn over the local player's slot.
     */
    public static final int LOCAL_HIGHLIGHT = 0x44E0A04A;

    // ── Layout dimensions ─────────────────────────────────────────────────────

    public static final int HEADER_H = 64;
    public static final int ACTION_BAR_H = 56;
    public static final int ACTION_BAR_PAD = 12;
    /**
     * Also the action bar width in LobbyLayout.
     */
    public static final int PANEL_W = 460;

    public static final int SLOT_W = 100;
    public static final int SLOT_H = 160;
    /**
     * Spacing of 125 with 100 px frames leaves a 25 px gap between neighboring slots.
     */
    public static final int SLOT_SPACING = 125;

    public static final int STATUS_STRIP_H = 36;

    public static final int BTN_W_PRIMARY = 140;
    public static final int BTN_W_SECONDARY = 110;
    public static final int BTN_H = 30;
    public static final int SLOT_BTN_SIZE = 44;

    /**
     * Subtracted from squadRowY, with 10 more, to give the frame top in LobbyLayout.slotTop.
     */
    public static final int SLOT_MODEL_Y_OFFSET = 10;
    /**
     * Model scale passed to InventoryScreen.renderEntityInInventory.
     */
    public static final int MODEL_SCALE = 65;
}
