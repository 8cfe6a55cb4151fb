/*
 * Draws the hub's map-selection page as a centred row of fixed-size cards, one per MAPS entry, and
 * turns a left click on an enabled card into opening a LobbyScreen for that map's id. render lays
 * out a title, a divider, the card row and a hint line from the host's HubLayout, and hands each
 * card to drawMapCard. mouseClicked recomputes the same card positions itself rather than reading
 * anything render kept, so the two layouts must change together. Disabled entries are greyed out
 * and ignore hover and clicks, and init must set the host before render or mouseClicked run.
 */
package syvilor.client.screen.hub.panels;

import syvilor.client.screen.LobbyScreen;
import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.client.screen.hub.HubContentPanel;
import syvilor.client.screen.hub.HubLayout;
import syvilor.client.screen.hub.HubNavTab;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Map selection panel for the Safe Zone Hub.
 *
 * <p>Displays available escape locations as cards. Currently shows Skadowsky
 * and a "Coming Soon" placeholder. Clicking a map's DEPLOY button opens the
 * LobbyScreen.
 */
public final class HubMapPanel implements HubContentPanel {

    /** Map definitions. */
    private record MapEntry(String id, String name, String description,
                            String difficulty, boolean enabled) {}

    /**
     * Array order is the left-to-right card order; only entries with enabled true get hover
     * styling and react to clicks, and id is the value passed to LobbyScreen.
     */
    private static final MapEntry[] MAPS = {
            new MapEntry("Factory", "FACTORY",
                    "Close-quarters combat in an abandoned industrial facility",
                    "HARD", false),
            new MapEntry("Skadowsky", "SKADOWSKY",
                    "Open-world extraction on a sprawling island landscape",
                    "MEDIUM", true),
    };

    /**
     * Shared by render and mouseClicked, so changing a size moves the drawn cards and their click
     * areas together.
     */
    private static final int CARD_W = 280;
    private static final int CARD_H = 200;
    private static final int CARD_GAP = 24;

    // ── colours ──────────────────────────────────────────────────────────────
    private static final int BG_CARD         = 0xCC10140F;
    private static final int BG_CARD_HOVER   = 0xDD1A1F1A;
    private static final int BG_DISABLED     = 0x880A0E0C;
    private static final int BORDER          = 0x443B3C37;
    private static final int BORDER_HOVER    = 0xFFE0A04A;
    private static final int ACCENT_GREEN    = 0xFF7AB06A;
    private static final int ACCENT_GOLD     = 0xFFFFD700;
    private static final int ACCENT_RED      = 0xFFB64437;
    private static final int TEXT_TITLE      = 0xFFE8E8E8;
    private static final int TEXT_DESC       = 0xFF888888;
    private static final int TEXT_MUTED      = 0xFF6F766B;
    private static final int TEXT_DISABLED   = 0xFF4A4A4A;
    private static final int TEXT_WHITE      = 0xFFFFFFFF;

    /**
     * Assigned in init; render and mouseClicked ask it for the layout on every call instead of
     * caching positions.
     */
    private SafeZoneHubScreen host;

    @Override public HubNavTab tab() { return HubNavTab.MAP; }

    @Override
    public void init(SafeZoneHubScreen host) {
        this.host = host;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        HubLayout layout = host.layout();

        int cx = layout.screenW() / 2;
        // Content starts 10 px below the layout's content top, and cy then walks downward through
        // title, divider and cards.
        int cy = layout.contentY() + 10;
        int contentH = layout.contentY() + layout.contentH() - 30;

        // ── Title ────────────────────────────────────────────────────────────
        String title = "SELECT ESCAPE LOCATION";
        int titleW = font.width(title);
        g.drawString(font, title, cx - titleW / 2, cy, 0xFFC9C9C0, false);
        // One text line plus 6 px for the title, and later 16 px after the divider: mouseClicked
        // repeats this as lineHeight + 6 + 16 to find the same card top.
        cy += font.lineHeight + 6;

        // Decorative line under title
        g.fill(cx - 120, cy, cx + 120, cy + 1, BORDER);
        cy += 16;

        // ── Map cards ────────────────────────────────────────────────────────
        int totalW = MAPS.length * CARD_W + (MAPS.length - 1) * CARD_GAP;
        // With two maps the row is 2*280 + 24 = 584 px wide, so for an 854 px screen cx is 427,
        // startX is 135 and the cards begin at x 135 and 439.
        int startX = cx - totalW / 2;
        int cardY = cy;

        for (int i = 0; i < MAPS.length; i++) {
            MapEntry map = MAPS[i];
            int cardX = startX + i * (CARD_W + CARD_GAP);

            // Bounds are half-open, exactly like the hit test in mouseClicked, so the hover
            // highlight and the clickable area agree; a disabled card never counts as hovered.
            boolean hovered = map.enabled()
                    && mouseX >= cardX && mouseX < cardX + CARD_W
                    && mouseY >= cardY && mouseY < cardY + CARD_H;

            drawMapCard(g, font, cardX, cardY, map, hovered, mouseX, mouseY);
        }

        // ── Subtitle hint ────────────────────────────────────────────────────
        String hint = "Select a map to deploy with your squad";
        // The hint sits 20 px below the bottom edge of the card row, centred on the same cx.
        g.drawString(font, hint, cx - font.width(hint) / 2, cardY + CARD_H + 20,
                TEXT_MUTED, false);
    }

    /**
     * Paints one card from top to bottom: background and outline, accent strip, name with a
     * right-aligned difficulty badge, divider, description, then a bottom block 36 px above the
     * lower edge. For a disabled map every colour falls back to a greyed value, whatever the hover
     * state.
     */
    private void drawMapCard(GuiGraphics g, Font font, int x, int y,
                             MapEntry map, boolean hovered, int mx, int my) {
        int bg = !map.enabled() ? BG_DISABLED : (hovered ? BG_CARD_HOVER : BG_CARD);
        int borderColor = !map.enabled() ? 0x222A2A2A : (hovered ? BORDER_HOVER : BORDER);

        g.fill(x, y, x + CARD_W, y + CARD_H, bg);
        g.renderOutline(x, y, CARD_W, CARD_H, borderColor);

        // Top accent line
        int accentColor = map.enabled() ? ACCENT_GREEN : 0x222A2A2A;
        g.fill(x + 2, y + 2, x + CARD_W - 2, y + 4, accentColor);

        int ty = y + 16;

        // ── Map name ─────────────────────────────────────────────────────────
        int textColor = map.enabled() ? TEXT_TITLE : TEXT_DISABLED;
        g.drawString(font, map.name(), x + 14, ty, textColor, false);

        // Difficulty badge
        String diffLabel = map.difficulty();
        int diffColor;
        if (!map.enabled()) {
            diffColor = TEXT_DISABLED;
        } else {
            // Any label other than HARD or MEDIUM falls to the default and gets the green accent.
            diffColor = switch (diffLabel) {
                case "HARD" -> ACCENT_RED;
                case "MEDIUM" -> ACCENT_GOLD;
                default -> ACCENT_GREEN;
            };
        }
        int diffW = font.width(diffLabel) + 12;
        // Badge width is the text width plus 6 px padding per side, right-aligned 10 px inside the
        // card; a 30 px label gives diffW 42 and diffX = x + 228.
        int diffX = x + CARD_W - diffW - 10;
        g.fill(diffX, ty - 2, diffX + diffW, ty + font.lineHeight + 2, 0x44252525);
        g.drawString(font, diffLabel, diffX + 6, ty, diffColor, false);
        ty += 24;

        // ── Divider ──────────────────────────────────────────────────────────
        g.fill(x + 14, ty, x + CARD_W - 14, ty + 1, 0x223B3C37);
        ty += 14;

        // ── Description ──────────────────────────────────────────────────────
        int descColor = map.enabled() ? TEXT_DESC : TEXT_DISABLED;
        g.drawString(font, map.description(), x + 14, ty, descColor, false);

        // ── Bottom section ───────────────────────────────────────────────────
        ty = y + CARD_H - 36;

        // The bottom block begins at y + 164 for a 200 px card, the same offset mouseClicked uses
        // as bottomBtnY.
        if (!map.enabled()) {
            // "Coming Soon" banner
            String coming = "COMING SOON";
            int csW = font.width(coming);
            // The banner reaches 8 px past the text on each side, centred on the card's middle
            // column.
            int comingLeft = x + CARD_W / 2 - csW / 2 - 8;
            int comingRight = x + CARD_W / 2 + csW / 2 + 8;
            g.fill(comingLeft, ty, comingRight, ty + font.lineHeight + 8, 0x22101010);
            g.drawString(font, coming, x + CARD_W / 2 - csW / 2, ty + 5, TEXT_DISABLED, false);
        } else {
            // DEPLOY button
            boolean btnHovered = hovered;
            // The button spans the card width less 14 px per side, lining up with the text inset
            // used above.
            int btnW = CARD_W - 28;
            int btnH = 28;
            int btnX = x + 14;
            int btnY = ty;

            int btnBg = btnHovered ? 0xCC2A3A2A : 0x8810140F;
            int btnBorder = btnHovered ? ACCENT_GREEN : 0x553B3C37;

            g.fill(btnX, btnY, btnX + btnW, btnY + btnH, btnBg);
            g.renderOutline(btnX, btnY, btnW, btnH, btnBorder);

            char arrow = '\u25B6';
            String btnLabel = arrow + " DEPLOY";
            // Vertical centring: the label's top is btnY + (28 - lineHeight) / 2.
            g.drawCenteredString(font, btnLabel, btnX + btnW / 2,
                    btnY + (btnH - font.lineHeight) / 2, btnHovered ? TEXT_WHITE : ACCENT_GREEN);

            // Player count (mock)
            String players = "12 online";
            g.drawString(font, players, x + 14, y + CARD_H - 14, TEXT_MUTED, false);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only button 0 (the left button) is handled; any other button is reported as not
        // consumed.
        if (button != 0) return false;

        HubLayout layout = host.layout();
        int cx = layout.screenW() / 2;
        int cy = layout.contentY() + 10;
        // Must stay equal to the offsets render adds after the title and divider, or clicks land
        // on a different row than the one drawn.
        cy += Minecraft.getInstance().font.lineHeight + 6 + 16;

        int totalW = MAPS.length * CARD_W + (MAPS.length - 1) * CARD_GAP;
        int startX = cx - totalW / 2;
        int cardY = cy;

        for (int i = 0; i < MAPS.length; i++) {
            MapEntry map = MAPS[i];
            int cardX = startX + i * (CARD_W + CARD_GAP);

            // Disabled cards and misses are skipped, so a click outside every enabled card falls
            // through to the final false.
            if (!map.enabled()) continue;
            if (mx < cardX || mx >= cardX + CARD_W || my < cardY || my >= cardY + CARD_H) {
                continue;
            }

            // Deploy button hit (bottom area)
            int bottomBtnY = cardY + CARD_H - 36;
            int btnH = 28;
            // A hit inside the 28 px button band and a hit anywhere else on the card open the same
            // LobbyScreen, so the whole enabled card works as the deploy target.
            if (my >= bottomBtnY && my < bottomBtnY + btnH) {
                // Open LobbyScreen
                LobbyScreen lobbyScreen = new LobbyScreen(map.id());
                Minecraft.getInstance().setScreen(lobbyScreen);
                // Returning true right after switching screens consumes the click and ends the
                // loop.
                return true;
            }

            // Click anywhere on card also deploys
            LobbyScreen lobbyScreen = new LobbyScreen(map.id());
            Minecraft.getInstance().setScreen(lobbyScreen);
            return true;
        }
        return false;
    }

    /**
     * This panel consumes no release, drag, scroll or key input, and holds nothing that needs
     * releasing on deactivation.
     */
    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) { return false; }
    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }
    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }
    @Override public void onDeactivate() {}
}
