package syvilor.client.screen;

import syvilor.client.ExtractionClientData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Client-only handlers that take over the vanilla TitleScreen: onInit swaps its widgets for a
 * custom menu and onRender replaces its drawing. Both ignore every other screen.
 */
@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class MainMenuEvents {

    // --- backdrop / logo art ---
    private static final ResourceLocation BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/bg.png");
    /**
     * Used both as the blit region and as the full texture size, so these must equal the real
     * pixel size of bg.png.
     */
    private static final int BACKGROUND_SRC_W = 1672, BACKGROUND_SRC_H = 941;

    private static final ResourceLocation LOGO =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/logo.png");
    /**
     * Crop of logo.png: a 1462x328 region at (42, 299) inside a 1536x1024 texture. Its aspect
     * (about 4.46:1) matches the 340x76 draw size.
     */
    private static final int LOGO_U = 42, LOGO_V = 299, LOGO_SRC_W = 1462, LOGO_SRC_H = 328;
    private static final int LOGO_TEX_W = 1536, LOGO_TEX_H = 1024;

    private static final ResourceLocation LOGOD =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/logod.png");
    /**
     * Crop of logod.png: a 395x470 region at (99, 87) inside a 582x618 texture.
     */
    private static final int LOGOD_U = 99, LOGOD_V = 87, LOGOD_SRC_W = 395, LOGOD_SRC_H = 470;
    private static final int LOGOD_TEX_W = 582, LOGOD_TEX_H = 618;

    private static final ResourceLocation DISCORD_ICON =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/logodiscord.png");
    private static final int DISCORD_ICON_U = 34, DISCORD_ICON_V = 24;
    private static final int DISCORD_ICON_SRC_W = 513, DISCORD_ICON_SRC_H = 393;
    private static final int DISCORD_ICON_TEX_W = 582, DISCORD_ICON_TEX_H = 436;

    private static final ResourceLocation USEC_EMBLEM =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/useclogo.png");
    private static final int USEC_EMBLEM_SRC_W = 773, USEC_EMBLEM_SRC_H = 1024;

    // --- layout (gui px) ---
    private static final int MARGIN   = 48;   // left inset for the menu / panels
    private static final int MENU_W   = 290;
    private static final int MENU_BTN_H = 40;
    private static final int MENU_GAP = 6;    // gap between stacked menu buttons
    /**
     * Keep this aspect close to LOGO_SRC_W:LOGO_SRC_H, or the logo stretches.
     */
    private static final int LOGO_DST_W = 340, LOGO_DST_H = 76;
    private static final int TAGLINE_H = 18;
    private static final int LOGO_TO_TAGLINE = 4;
    private static final int TAGLINE_TO_MENU = 26;

    private static final int CARD_W = 250, CARD_H = 62, CARD_MARGIN = 16;
    private static final int FACE_SIZE = 40;
    private static final int SOCIAL_SIZE = 26, SOCIAL_GAP = 10;

    // --- palette ---
    private static final int ACCENT        = 0xFF7FBF4A;
    private static final int PANEL_BG      = 0xCC0B0F0D;
    private static final int PANEL_BORDER  = 0xFF2C3229;

    private static final String DISCORD_LINK = "https://discord.gg/example-invite";
    private static final String WEBSITE_LINK = "https://game-site.example/";
    private static final String YOUTUBE_LINK = "https://www.youtube.com/";
    private static final String X_LINK       = "https://x.com/";

    // Server the PLAY button connects to.
    private static final String SERVER_ADDRESS = "203.0.113.10:25591";
    private static final String SERVER_NAME    = "Outpost Server";

    private static final String VERSION_LABEL = "PRE-ALPHA v0.0.3";
    private static final String TAGLINE       = "TACTICAL  •  SURVIVAL  •  EXTRACTION";

    // The custom menu column, rebuilt on each init() (so it also works after a resize).
    private static final List<AbstractWidget> menuWidgets = new ArrayList<>();

    @SubscribeEvent
    public static void onInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof TitleScreen title)) return;

        // Strip every listener NeoForge/vanilla registered; the main menu becomes a fully custom
        // panel UI.
        for (GuiEventListener l : List.copyOf(event.getListenersList()))
            event.removeListener(l);
        // Init fires again on every resize. Without this clear, the old widgets would stay in the
        // list and be drawn twice.
        menuWidgets.clear();

        Minecraft mc = Minecraft.getInstance();

        // Vertical placement mirrors render(): logo block + the stacked menu centered together.
        int menuY = menuTop(title.height);

        // Main navigation buttons; PLAY is the primary one.
        record Entry(String label, MainMenuButton.Icon icon, boolean primary, Button.OnPress action) {}
        // List order is top-to-bottom button order. menuTop assumes exactly 7 entries.
        List<Entry> entries = List.of(
                new Entry("PLAY", MainMenuButton.Icon.PLAY, true, b -> connectToServer(title, mc)),
                new Entry("SINGLEPLAYER", MainMenuButton.Icon.WORLD, false, b -> mc.setScreen(new SelectWorldScreen(title))),
                new Entry("MODS", MainMenuButton.Icon.MODS, false, b -> openModList(title, mc)),
                new Entry("OPTIONS", MainMenuButton.Icon.OPTIONS, false, b -> mc.setScreen(new OptionsScreen(title, mc.options))),
                new Entry("DISCORD", MainMenuButton.Icon.DISCORD, false, b -> Util.getPlatform().openUri(DISCORD_LINK)),
                new Entry("CREDITS", MainMenuButton.Icon.CREDITS, false, b -> mc.setScreen(new DeveloperCreditsScreen(title))),
                new Entry("QUIT GAME", MainMenuButton.Icon.QUIT, false, b -> mc.stop())
        );
        // Vertical pitch per button: 40 + 6 = 46 px.
        int itemH = MENU_BTN_H + MENU_GAP;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            Button btn = MainMenuButton.build(Component.literal(e.label()), e.icon(), e.primary(),
                    MARGIN, menuY + i * itemH, MENU_W, MENU_BTN_H, e.action());
            event.addListener(btn);
            menuWidgets.add(btn);
        }

        // Social links — a single compact bottom-right row: Discord mark, then the website,
        // YouTube and X glyphs.
        int socialY = title.height - CARD_MARGIN - SOCIAL_SIZE;
        // The row is 4*26 + 3*10 = 134 px wide, so its right edge sits CARD_MARGIN from the screen
        // edge.
        int x = title.width - CARD_MARGIN - (4 * SOCIAL_SIZE + 3 * SOCIAL_GAP); // first icon x
        Button discord = IconLinkButton.build(DISCORD_ICON, DISCORD_ICON_U, DISCORD_ICON_V,
                DISCORD_ICON_SRC_W, DISCORD_ICON_SRC_H, DISCORD_ICON_TEX_W, DISCORD_ICON_TEX_H,
                x, socialY, SOCIAL_SIZE, Component.literal("Join our Discord"),
                b -> Util.getPlatform().openUri(DISCORD_LINK));
        Button website = GlyphLinkButton.build(GlyphLinkButton.Glyph.WEB, x + SOCIAL_SIZE + SOCIAL_GAP, socialY,
                SOCIAL_SIZE, Component.literal("Website"), b -> Util.getPlatform().openUri(WEBSITE_LINK));
        Button youtube = GlyphLinkButton.build(GlyphLinkButton.Glyph.YOUTUBE, x + 2 * (SOCIAL_SIZE + SOCIAL_GAP), socialY,
                SOCIAL_SIZE, Component.literal("YouTube"), b -> Util.getPlatform().openUri(YOUTUBE_LINK));
        Button xBtn = GlyphLinkButton.build(GlyphLinkButton.Glyph.X, x + 3 * (SOCIAL_SIZE + SOCIAL_GAP), socialY,
                SOCIAL_SIZE, Component.literal("X"), b -> Util.getPlatform().openUri(X_LINK));
        // Each button is registered as a listener so it gets clicks. It is also tracked in
        // menuWidgets so onRender can draw it, because the vanilla render is cancelled.
        for (Button b : List.of(discord, website, youtube, xBtn)) {
            event.addListener(b);
            menuWidgets.add(b);
        }
    }

    /** Top y of the menu column, so the logo block centers with it. */
    private static int menuTop(int screenH) {
        // The 7 and 6 must follow the entry count in onInit. Here menuH = 7*40 + 6*6 = 316 and
        // blockH = 76+4+18+26+316 = 440.
        int menuH = 7 * MENU_BTN_H + 6 * MENU_GAP;
        int blockH = LOGO_DST_H + LOGO_TO_TAGLINE + TAGLINE_H + TAGLINE_TO_MENU + menuH;
        // On screens shorter than 488 px the block is pinned 24 px from the top instead of
        // centred, and the menu may run past the bottom. For example, h=480 gives (480-440)/2 =
        // 20, which is raised to 24, and the menu starts at y=148.
        int blockTop = Math.max(24, (screenH - blockH) / 2);
        return blockTop + LOGO_DST_H + LOGO_TO_TAGLINE + TAGLINE_H + TAGLINE_TO_MENU;
    }

    /** Connect straight to the configured server, bypassing the multiplayer list. */
    private static void connectToServer(TitleScreen title, Minecraft mc) {
        ServerAddress address = ServerAddress.parseString(SERVER_ADDRESS);
        ServerData data = new ServerData(SERVER_NAME, SERVER_ADDRESS, ServerData.Type.OTHER);
        // The title screen is passed in as the parent screen of the connect screen.
        ConnectScreen.startConnecting(title, mc, address, data, true, null);
    }

    /** Open NeoForge's mod list screen, looked up by reflection; does nothing if it is unavailable. */
    private static void openModList(TitleScreen title, Minecraft mc) {
        try {
            // Looked up by name so there is no compile-time link to the class. Any failure
            // (missing class, different constructor) is swallowed and the button does nothing.
            Class<?> c = Class.forName("net.neoforged.neoforge.client.gui.ModListScreen");
            Object screen = c.getConstructor(Screen.class).newInstance(title);
            mc.setScreen((Screen) screen);
        } catch (Exception ignored) {
        }
    }

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Pre event) {
        if (!(event.getScreen() instanceof TitleScreen title)) return;
        // Cancelling also skips the screen's own widget rendering, so the menu widgets are drawn
        // by hand at the end of this method.
        event.setCanceled(true); // skip vanilla title screen rendering entirely

        Minecraft mc = Minecraft.getInstance();
        GuiGraphics g = event.getGuiGraphics();
        int w = title.width, h = title.height;

        // --- backdrop: cover-scaled background scrim + edge vignettes ---
        renderBackdrop(g, w, h);

        int menuY = menuTop(h);

        // --- raw PNG logo, left aligned above the tagline ---
        int logoY = menuY - TAGLINE_TO_MENU - TAGLINE_H - LOGO_TO_TAGLINE - LOGO_DST_H;
        // logoY works back from menuY to the block top computed in menuTop, keeping the logo and
        // the menu aligned.
        g.blit(LOGO, MARGIN, logoY, LOGO_DST_W, LOGO_DST_H,
                LOGO_U, LOGO_V, LOGO_SRC_W, LOGO_SRC_H, LOGO_TEX_W, LOGO_TEX_H);

        // --- tagline ribbon ---
        renderTagline(g, mc, menuY - TAGLINE_TO_MENU - TAGLINE_H);

        // --- player profile card (top-right) ---
        renderPlayerCard(g, mc, w);

        // --- version line ---
        g.drawString(mc.font, VERSION_LABEL, MARGIN, h - CARD_MARGIN - mc.font.lineHeight,
                0xFF8A8F86, false);

        // --- small logo mark (logod), above the social row ---
        int bh = 34, bw = bh * LOGOD_SRC_W / LOGOD_SRC_H;
        // bw = 34*395/470 = 28 in integer math. The mark sits 12 px above the social icon row.
        g.blit(LOGOD, w - CARD_MARGIN - bw, h - CARD_MARGIN - SOCIAL_SIZE - 12 - bh, bw, bh,
                LOGOD_U, LOGOD_V, LOGOD_SRC_W, LOGOD_SRC_H, LOGOD_TEX_W, LOGOD_TEX_H);

        // --- custom menu column (drawn over the panel; vanilla widgets are no longer rendered) ---
        for (AbstractWidget wgt : menuWidgets) {
            // Drawn last so the buttons sit above the backdrop and panels. The mouse position
            // drives the hover state.
            wgt.render(g, event.getMouseX(), event.getMouseY(), event.getPartialTick());
        }
    }

    /** Cover-scale the background.png art to the screen, then darken it so the UI reads cleanly. */
    private static void renderBackdrop(GuiGraphics g, int w, int h) {
        // base void in case scale rounding leaves a gap
        g.fill(0, 0, w, h, 0xFF0A0E0C);

        // --- raw PNG backdrop, scaled-to-fit ("cover") whole ---
        float scale = Math.max((float) w / BACKGROUND_SRC_W, (float) h / BACKGROUND_SRC_H);
        // Cover scale: the larger ratio fills both axes and crops the other. For 854x480, scale ≈
        // 0.5108, giving 854x481, and the offset (480-481)/2 rounds to 0.
        int dw = Math.round(BACKGROUND_SRC_W * scale);
        int dh = Math.round(BACKGROUND_SRC_H * scale);
        g.blit(BACKGROUND, (w - dw) / 2, (h - dh) / 2, dw, dh,
                0, 0, BACKGROUND_SRC_W, BACKGROUND_SRC_H, BACKGROUND_SRC_W, BACKGROUND_SRC_H);

        // flat scrim over the whole frame, then a wide left vignette behind the menu column
        g.fill(0, 0, w, h, 0x550A0E0C);
        // The scrim covers the logo width plus both margins plus 22 (458 px), capped at the screen
        // width.
        int scrimW = Math.min(w, LOGO_DST_W + MARGIN * 2 + 22);
        g.fillGradient(0, 0, scrimW, h, 0xCC060907, 0x00060907);

        // top / bottom vignettes to anchor the logo rows
        g.fillGradient(0, 0, w, 90, 0xAA000000, 0x00000000);
        g.fillGradient(0, h - 90, w, h, 0x00000000, 0xAA000000);
    }

    /** "TACTICAL • SURVIVAL • EXTRACTION" on an accented dark panel above the buttons. */
    private static void renderTagline(GuiGraphics g, Minecraft mc, int y) {
        int tw = mc.font.width(TAGLINE);
        // The text is drawn at +12, so the panel leaves 12 px of padding on each side.
        int panelW = tw + 24;
        g.fill(MARGIN, y, MARGIN + panelW, y + TAGLINE_H, 0x99101613); // translucent dark band
        g.fill(MARGIN, y, MARGIN + 2, y + TAGLINE_H, ACCENT);
        // Centres the font line in the 18 px band, then nudges it down 1 px.
        int ty = y + (TAGLINE_H - mc.font.lineHeight) / 2 + 1;
        g.drawString(mc.font, TAGLINE, MARGIN + 12, ty, 0xFFD8C08A, false);
    }

    /** Top-right account card: real player head, name, level/role, and the faction emblem. */
    private static void renderPlayerCard(GuiGraphics g, Minecraft mc, int screenW) {
        // The card is anchored top-right, CARD_MARGIN in from both edges.
        int x = screenW - CARD_MARGIN - CARD_W, y = CARD_MARGIN;
        g.fill(x, y, x + CARD_W, y + CARD_H, PANEL_BG);
        g.renderOutline(x, y, CARD_W, CARD_H, PANEL_BORDER);
        // left accent bar
        g.fill(x, y, x + 2, y + CARD_H, ACCENT);

        // player head
        int hx = x + 11, hy = y + (CARD_H - FACE_SIZE) / 2;
        g.renderOutline(hx - 1, hy - 1, FACE_SIZE + 2, FACE_SIZE + 2, PANEL_BORDER);
        PlayerFaceRenderer.draw(g, mc.getSkinManager().getInsecureSkin(mc.getGameProfile()),
                hx, hy, FACE_SIZE);

        // name + level/role
        String name = mc.getGameProfile().getName();
        int tx = hx + FACE_SIZE + 12;
        g.drawString(mc.font, name, tx, y + 14, 0xFFE7EDE2, false);
        // A level of 0 or below shows "PRE-ALPHA" instead of a level number.
        int playerLevel = ExtractionClientData.playerLevel;
        String level = playerLevel > 0 ? ("LVL " + playerLevel) : "PRE-ALPHA";
        g.drawString(mc.font, level, tx, y + 30, 0xFF9AA396, false);

        // faction emblem (USEC), right-aligned
        int emH = 40, emW = emH * USEC_EMBLEM_SRC_W / USEC_EMBLEM_SRC_H;
        // emW = 40*773/1024 = 30 in integer math. This keeps the emblem's aspect at 40 px tall.
        g.blit(USEC_EMBLEM, x + CARD_W - emW - 12, y + (CARD_H - emH) / 2, emW, emH,
                0, 0, USEC_EMBLEM_SRC_W, USEC_EMBLEM_SRC_H, USEC_EMBLEM_SRC_W, USEC_EMBLEM_SRC_H);
    }
}
