/*
 * Draws the hub's play tab each frame and turns left clicks into screen changes. Every render
 * clears the hit list, asks the host for a fresh render context, lets the squad and party-bar
 * renderers draw, then draws the deploy card, adding a clickable rectangle for each clickable
 * thing it draws. mouseClicked walks those rectangles in the order they were added, so a click is
 * always tested against the last drawn frame. init must run before render, because render reads
 * the host to build its context.
 */
package syvilor.client.screen.hub.panels;

import syvilor.client.ClientItemActionSounds;
import syvilor.client.screen.FriendsScreen;
import syvilor.client.screen.LobbyScreen;
import syvilor.client.screen.MapSelectionScreen;
import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.client.screen.hub.HubContentPanel;
import syvilor.client.screen.hub.HubLayout;
import syvilor.client.screen.hub.HubNavTab;
import syvilor.client.screen.hub.HubPartyBarRenderer;
import syvilor.client.screen.hub.HubRenderContext;
import syvilor.client.screen.hub.HubSquadRenderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Hub home tab: the squad models, the YOU / Friend party bar and the deploy card. DEPLOY opens the
 * lobby for the selected map (the lobby sends CREATE itself); CHANGE MAP opens the map selection
 * with the hub as parent, so BACK returns here.
 */
public final class HubPlayPanel implements HubContentPanel {

    /** Maps the deploy card cycles through; the ids are the ones LobbyScreen and the server use. */
    private static final String[] MAPS = { "Skadowsky" };

    /**
     * Colours are packed ARGB ints with alpha in the top byte, the form GuiGraphics fill and
     * drawString take.
     */
    private static final int BG_CARD      = 0xCC10140F;
    private static final int BORDER       = 0x443B3C37;
    private static final int ACCENT_GREEN = 0xFF7AB06A;
    private static final int ACCENT_GOLD  = 0xFFE0A04A;
    private static final int TEXT_TITLE   = 0xFFE8E8E8;
    private static final int TEXT_MUTED   = 0xFF6F766B;
    private static final int TEXT_WHITE   = 0xFFFFFFFF;

    /**
     * Both renderers live as long as the panel and are handed the same context each frame.
     */
    private final HubSquadRenderer squadRenderer = new HubSquadRenderer();
    private final HubPartyBarRenderer partyBarRenderer = new HubPartyBarRenderer();

    /** Clickable regions registered by the last render, so clicks always match what was drawn. */
    private final List<Hit> hits = new ArrayList<>();

    /**
     * Rectangles are half-open: a point on the right or bottom edge is outside, so two rectangles
     * that share an edge never both claim it.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * Set by init and read by render and by every click action, so rendering before init would
     * throw.
     */
    private SafeZoneHubScreen host;

    @Override public HubNavTab tab() { return HubNavTab.PLAY; }

    @Override
    public void init(SafeZoneHubScreen host) {
        this.host = host;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Clearing first stops regions from earlier frames, which may hold an older layout or map,
        // from piling up or firing.
        hits.clear();
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        HubRenderContext ctx = host.buildRenderContext();
        HubLayout layout = ctx.layout();

        squadRenderer.render(g, ctx);
        partyBarRenderer.render(g, font, ctx);
        // The Friend box opens the friends list, which returns to the hub.
        hits.add(new Hit(layout.friendBoxX(), layout.partyBarY(), layout.partySlotSize(), layout.partySlotSize(),
                () -> mc.setScreen(new FriendsScreen(host))));

        // The selected map is read from the context here, so the lambdas built in drawDeployCard
        // capture this frame's value.
        drawDeployCard(g, font, layout, ctx.selectedMap(), mouseX, mouseY);
    }

    private void drawDeployCard(GuiGraphics g, Font font, HubLayout layout, String selectedMap, int mouseX, int mouseY) {
        int x = layout.deployPanelX();
        int y = layout.deployPanelY();
        int w = layout.deployPanelW();
        int h = layout.deployPanelH();

        g.fill(x, y, x + w, y + h, BG_CARD);
        g.renderOutline(x, y, w, h, BORDER);
        // A thin strip from y+2 to y+4, inset two pixels so it sits inside the outline.
        g.fill(x + 2, y + 2, x + w - 2, y + 4, ACCENT_GREEN);

        g.drawString(font, "ESCAPE LOCATION", x + 12, y + 12, TEXT_MUTED, false);

        // The map name doubles as a selector: each click moves to the next map in MAPS.
        String mapLabel = "< " + selectedMap.toUpperCase() + " >";
        int mapY = y + 28;
        // The hover test uses the same rectangle as the Hit added below, so the gold highlight
        // shows exactly when a click would cycle the map.
        boolean mapHover = inside(mouseX, mouseY, x + 8, mapY - 4, w - 16, 18);
        g.drawString(font, mapLabel, x + 12, mapY, mapHover ? ACCENT_GOLD : TEXT_TITLE, false);
        // The action only calls host.setSelectedMap; the next render picks up the new value
        // through the context.
        hits.add(new Hit(x + 8, mapY - 4, w - 16, 18, () -> host.setSelectedMap(nextMap(selectedMap))));

        int btnW = w - 24;
        // Buttons are anchored to the card's bottom: DEPLOY spans h-76 to h-48 and CHANGE MAP h-40
        // to h-12, leaving an 8-pixel gap between them and 12 below.
        int deployY = y + h - 76;
        drawButton(g, font, x + 12, deployY, btnW, 28, "\u25B6 DEPLOY", ACCENT_GREEN, mouseX, mouseY);
        hits.add(new Hit(x + 12, deployY, btnW, 28,
                () -> Minecraft.getInstance().setScreen(new LobbyScreen(selectedMap))));

        int changeY = y + h - 40;
        drawButton(g, font, x + 12, changeY, btnW, 28, "CHANGE MAP", TEXT_MUTED, mouseX, mouseY);
        hits.add(new Hit(x + 12, changeY, btnW, 28,
                () -> Minecraft.getInstance().setScreen(new MapSelectionScreen(host))));
    }

    private static void drawButton(GuiGraphics g, Font font, int x, int y, int w, int h, String label, int accent,
                                   int mouseX, int mouseY) {
        boolean hover = inside(mouseX, mouseY, x, y, w, h);
        g.fill(x, y, x + w, y + h, hover ? 0xCC2A3A2A : 0x8810140F);
        g.renderOutline(x, y, w, h, hover ? accent : 0x553B3C37);
        // The label is centred vertically by halving the spare height: with h 28 and a 9-pixel
        // line height it sits at y + 9.
        g.drawCenteredString(font, Component.literal(label), x + w / 2, y + (h - font.lineHeight) / 2,
                hover ? TEXT_WHITE : accent);
    }

    private static String nextMap(String current) {
        for (int i = 0; i < MAPS.length; i++) {
            // A match returns the following entry, wrapping with modulo; with the single entry in
            // MAPS, (0 + 1) % 1 is 0, so the same map comes back. A name not found falls through
            // to MAPS[0].
            if (MAPS[i].equals(current)) return MAPS[(i + 1) % MAPS.length];
        }
        return MAPS[0];
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button (0) is handled; other buttons return false so the host can deal
        // with them.
        if (button != 0) return false;
        for (Hit hit : hits) {
            // The first region in list order that contains the point wins, and returning true ends
            // handling of this click.
            if (hit.contains(mouseX, mouseY)) {
                ClientItemActionSounds.playUiClick();
                hit.action().run();
                return true;
            }
        }
        return false;
    }

    /**
     * Remaining input is not consumed, so it falls through to the host screen.
     */
    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) { return false; }
    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }
    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }
    @Override public void onDeactivate() {}
}
