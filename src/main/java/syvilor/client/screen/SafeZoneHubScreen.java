/*
 * Runs the main hub screen: a fixed shell and taskbar drawn by helper renderers, a top strip of
 * nav tabs, left and right rows of taskbar buttons, and a body filled by one content panel per
 * tab. Panels are built lazily, one per tab, and cached. Switching tabs deactivates the old panel,
 * clears every widget, and re-runs the new panel's init plus the button builders. Input passes
 * through a fixed chain: the invite dropdown, then hand-tested nav tabs and taskbar buttons, then
 * the active panel when the pointer is in the content band, and last the base screen widgets.
 * Layout is recomputed from the current width and height on each call, so no positions are cached.
 */
package syvilor.client.screen;

import syvilor.client.ClientItemActionSounds;
import syvilor.client.screen.hub.HubContentPanel;
import syvilor.client.screen.hub.HubHudRenderer;
import syvilor.client.screen.hub.HubLayout;
import syvilor.client.screen.hub.HubNavTab;
import syvilor.client.screen.hub.HubPartyData;
import syvilor.client.screen.hub.HubRenderContext;
import syvilor.client.screen.hub.HubTaskbarRenderer;
import syvilor.client.screen.hub.panels.AbstractHubStashPanel;
import syvilor.client.screen.hub.panels.HubAchievementsPanel;
import syvilor.client.screen.hub.panels.HubFleaPanel;
import syvilor.client.screen.hub.panels.HubGearPanel;
import syvilor.client.screen.hub.panels.HubHealthPanel;
import syvilor.client.screen.hub.panels.HubHideoutPanel;
import syvilor.client.screen.hub.panels.HubMapPanel;
import syvilor.client.screen.hub.panels.HubOverallPanel;
import syvilor.client.screen.hub.panels.HubPlayPanel;
import syvilor.client.screen.hub.panels.HubShopPanel;
import syvilor.client.screen.hub.panels.HubSkillsPanel;
import syvilor.client.screen.hub.panels.HubTasksPanel;
import syvilor.client.screen.hub.panels.HubTradePanel;
import syvilor.client.screen.lobby.LobbyInviteDropdownRenderer;
import syvilor.client.screen.lobby.LobbyUserBadgeRenderer;
import syvilor.sounds.ModSounds;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Fixed safe-zone hub. Shell/taskbar chrome from {@link HubHudRenderer} / {@link HubTaskbarRenderer}; tab bodies below.
 */
public class SafeZoneHubScreen extends Screen {

    /** One popup per game session (client). */
    private static boolean earlyAccessPopupShown;

    private final HubHudRenderer shellRenderer = new HubHudRenderer();
    private final HubTaskbarRenderer taskbarRenderer = new HubTaskbarRenderer();
    /**
     * The dropdown opens above its anchor; its callback ignores the name it receives and opens the
     * friends screen with this hub as the parent to return to.
     */
    private final LobbyInviteDropdownRenderer inviteDropdown = new LobbyInviteDropdownRenderer(LobbyInviteDropdownRenderer.AnchorDirection.ABOVE, true,
        name -> minecraft.setScreen(new FriendsScreen(this)));

    /**
     * Panels are cached by tab and created on first use by getPanel, so a panel keeps its state
     * when the user leaves its tab and comes back; leaving only calls onDeactivate.
     */
    private final Map<HubNavTab, HubContentPanel> panels = new EnumMap<>(HubNavTab.class);

    /**
     * A new hub instance always starts on PLAY with no cached panels.
     */
    private HubNavTab activeTab = HubNavTab.PLAY;
    /**
     * Passed through buildRenderContext to the renderers and panels; it changes only through
     * setSelectedMap.
     */
    private String selectedMap = "Skadowsky";

    // Nav tab strip
    private static final int NAV_TAB_H   = 28;   // height of each clickable nav tab
    /**
     * A nav tab is as wide as its label plus twice this padding, so a 30 px label gives a 58 px
     * tab.
     */
    private static final int NAV_TAB_PAD = 14;   // horizontal padding per side inside a tab

    // Taskbar buttons — HIDEOUT + TRADE + FRIENDS + ADMIN on the left; SHOP + SETTINGS + EXIT on the right
    private static final int TASKBAR_BTN_W = 72;
    /**
     * Slot id compared against getActiveSlot to tell whether the open dropdown belongs to the
     * FRIENDS button.
     */
    private static final int FRIENDS_SLOT  = 0;   // invite dropdown slot used by the FRIENDS button
    /**
     * Left-row positions for the hand-drawn buttons; positions 0 and 1 are taken by the HIDEOUT
     * and TRADE widgets.
     */
    private static final int FRIENDS_BTN_INDEX = 2;
    private static final int ADMIN_BTN_INDEX   = 3;

    public SafeZoneHubScreen() {
        super(Component.translatable("ui.syvilor.safe_zone_hub"));
    }

    public static void openHome(Minecraft mc) {
        mc.setScreen(new SafeZoneHubScreen());
    }

    // Snaps back to the PLAY tab.
    public void resetToHomeTab() {
        // When already on PLAY nothing is rebuilt. Unlike switchTab, this path does not close the
        // invite dropdown.
        if (activeTab != HubNavTab.PLAY) {
            getPanel(activeTab).onDeactivate();
            activeTab = HubNavTab.PLAY;
            rebuildForTab();
        }
    }

    public HubLayout layout() {
        return HubLayout.compute(width, height);
    }

    public void setSelectedMap(String mapId) {
        this.selectedMap = mapId;
    }

    /**
     * Refreshes the local player's party entry before snapshotting the slots, so each context
     * reflects current party state; render builds two of these per frame, one per renderer.
     */
    public HubRenderContext buildRenderContext() {
        HubPartyData.refreshLocalPlayer();
        return new HubRenderContext(
            minecraft,
            font,
            layout(),
            activeTab,
            selectedMap,
            HubPartyData.orderedSlots(),
            HubPartyData.getOccupiedCount(),
            5,
            inviteDropdown.isOpen()
        );
    }

    public void switchTab(HubNavTab tab) {
        // Reselecting the current tab does nothing, so its panel is neither deactivated nor
        // re-initialised. Otherwise the old panel is deactivated before activeTab changes, because
        // getPanel(activeTab) must still resolve to the outgoing panel.
        if (activeTab == tab) return;
        inviteDropdown.close();
        getPanel(activeTab).onDeactivate();
        activeTab = tab;
        rebuildForTab();
    }


    private void rebuildForTab() {
        // All widgets are dropped first so old panel widgets and screen buttons never pile up. The
        // panel adds its widgets before the copy and taskbar buttons, which places those later in
        // widget order and draws them over the panel's.
        clearWidgets();
        activePanel().init(this);
        buildNavButtons();
        buildTaskbarButtons();
        // PLAY shows party slots, so it gets a fresh local player entry each time it is activated.
        if (activeTab == HubNavTab.PLAY) {
            HubPartyData.refreshLocalPlayer();
        }
    }

    @Override
    protected void init() {
        // init runs on first open and again on resize, so rebuilding here re-places every widget
        // for the new width and height.
        super.init();
        rebuildForTab();

        // The static flag is set before the task is scheduled, so the popup is not offered again
        // this session even if the hub closes before the task runs.
        if (!earlyAccessPopupShown) {
            earlyAccessPopupShown = true;
            // Deferred to the next tick; only opens if the hub is still the current screen.
            minecraft.execute(() -> {
                // The popup gets this hub as the screen to return to.
                if (minecraft.screen == this) {
                    minecraft.setScreen(new EarlyAccessAlphaScreen(this));
                }
            });
        }
    }

    private HubContentPanel getPanel(HubNavTab tab) {
        // computeIfAbsent builds a panel the first time its tab is requested and returns that same
        // instance afterwards.
        return panels.computeIfAbsent(tab, this::createPanel);
    }

    private HubContentPanel createPanel(HubNavTab tab) {
        // The switch has no default, so a new tab constant without a case here fails to compile.
        return switch (tab) {
            case PLAY -> new HubPlayPanel();
            case SHOP -> new HubShopPanel();
            case OVERALL -> new HubOverallPanel();
            case GEAR -> new HubGearPanel();
            case HEALTH -> new HubHealthPanel();
            case SKILLS -> new HubSkillsPanel();
            case MAP -> new HubMapPanel();
            case TASKS -> new HubTasksPanel();
            case ACHIEVEMENTS -> new HubAchievementsPanel();
            case HIDEOUT -> new HubHideoutPanel();
            case TRADE -> new HubTradePanel();
            case FLEA -> new HubFleaPanel();
        };
    }

    private HubContentPanel activePanel() {
        return getPanel(activeTab);
    }

    // ─── Nav tab strip (top) ──────────────────────────────────────────────────

    // Intercept clicks on the main nav tab strip before widgets handle them.
    // This must run before super.mouseClicked() so it wins over any colliding widget.
    private boolean handleNavTabClick(double mouseX, double mouseY) {
        // Tabs are walked in enum order from x 16, skipping taskbar-only ones; each step adds the
        // tab width plus a 6 px gap, so a 58 px tab at 16 puts the next one at 80.
        HubLayout l = layout();
        // The hit band starts 4 px below the nav row's top and is NAV_TAB_H tall.
        int navY = l.navY() + 4;
        int navX = 16;
        for (HubNavTab tab : HubNavTab.values()) {
            if (isTaskbarOnlyTab(tab)) continue;
            int tabW = font.width(tab.label()) + NAV_TAB_PAD * 2;
            if (mouseX >= navX && mouseX < navX + tabW && mouseY >= navY && mouseY < navY + NAV_TAB_H) {
                ClientItemActionSounds.playUiClick();
                // Clicking the tab that is already active still plays the sound and consumes the
                // click, so nothing underneath reacts.
                if (activeTab != tab) {
                    switchTab(tab);
                }
                return true;
            }
            navX += tabW + 6;
        }
        return false;
    }

    private void buildNavButtons() {
        HubLayout l = layout();
        buildCopyNameButton(l);
    }

    private void buildCopyNameButton(HubLayout l) {
        // The copy button sits on the username badge near the right edge, 16 px in; its position
        // comes from the badge layout computed for the local username.
        int chipY = l.navY() + 7;
        int rightEdge = this.width - 16;
        LobbyUserBadgeRenderer.Layout badge = LobbyUserBadgeRenderer.compute(font, LobbyUserBadgeRenderer.localUsername(minecraft), rightEdge, chipY);
        addRenderableWidget(TarkovButton
            .tarkovBuilder(Component.translatable("ui.syvilor.copy"), b -> LobbyUserBadgeRenderer.copyUsername(minecraft))
            .bounds(badge.copyX(), badge.copyY(), 44, 22)
            .build());
    }

    // ─── Taskbar buttons (taskbar — bottom) ───────────────────────────────────

    private void buildTaskbarButtons() {
        // Only HIDEOUT and TRADE become real widgets. FRIENDS, ADMIN and the right row are painted
        // in renderTaskbarButtons and hit-tested in handleTaskbarClickInternal, which must use the
        // same 30 px height and x helpers to stay aligned.
        HubLayout l = layout();
        int btnY = l.taskbarBtnY();
        int btnH = 30;

        // Left: HIDEOUT and TRADE as widgets; FRIENDS and ADMIN are drawn and hit-tested by hand.
        int hideoutX = HubLayout.taskbarLeftBtnX(0, TASKBAR_BTN_W);
        addRenderableWidget(new TaskbarNavButton(HubNavTab.HIDEOUT, hideoutX, btnY, TASKBAR_BTN_W, btnH));

        int tradeX = HubLayout.taskbarLeftBtnX(1, TASKBAR_BTN_W);
        addRenderableWidget(new TaskbarNavButton(HubNavTab.TRADE, tradeX, btnY, TASKBAR_BTN_W, btnH));
    }

    private void renderTaskbarButtons(GuiGraphics g, int mouseX, int mouseY) {
        HubLayout l = layout();
        int btnY = l.taskbarBtnY();
        int btnH = 30;

        // While a stash drag is active, suppress all button hover highlights so
        // only the 'active tab' highlight renders.
        boolean isDragging = activePanel() instanceof AbstractHubStashPanel sp && sp.isDragging();
        // Only the hand-drawn buttons below read mx and my; the HIDEOUT and TRADE widgets work out
        // their own hover state.
        int mx = isDragging ? -1 : mouseX;
        int my = isDragging ? -1 : mouseY;

        // FRIENDS button
        int friendsX = HubLayout.taskbarLeftBtnX(FRIENDS_BTN_INDEX, TASKBAR_BTN_W);
        boolean friendsHovered = mx >= friendsX && mx < friendsX + TASKBAR_BTN_W && my >= btnY && my < btnY + btnH;
        boolean friendsOpen = inviteDropdown.isOpen()
            && inviteDropdown.getActiveSlot() == FRIENDS_SLOT;
        // Open and hovered share one look; a colour of zero means the matching fill is skipped.
        int friendsBg = friendsOpen ? 0xCC2A3A2A : (friendsHovered ? 0xCC2A3A2A : 0);
        int friendsT1 = friendsOpen ? 0xFFE0A04A : (friendsHovered ? 0xFFE0A04A : 0);
        int friendsText = (friendsOpen || friendsHovered) ? 0xFFFFFFFF : 0xFF6F766B;
        if (friendsBg != 0) g.fill(friendsX, btnY, friendsX + TASKBAR_BTN_W, btnY + btnH, friendsBg);
        if (friendsT1 != 0) g.fill(friendsX, btnY, friendsX + TASKBAR_BTN_W, btnY + 2, friendsT1);
        // Star icon + friends label (with online count when any are online)
        g.drawCenteredString(this.font, Component.literal("★"), friendsX + TASKBAR_BTN_W / 2, btnY + 2, friendsText);
        // The count is read each frame from the friends screen's static list, and the counted
        // label appears as soon as one friend is online.
        int onlineCount = FriendsScreen.onlineFriends.size();
        String friendsLabel = onlineCount > 0
            ? I18n.get("ui.syvilor.friends_count", onlineCount)
            : I18n.get("ui.syvilor.friends");
        // The label y is (30 - 9) / 2 + 1 = 11, one pixel lower than the other buttons, leaving
        // room for the star drawn at the top.
        g.drawCenteredString(this.font, Component.literal(friendsLabel), friendsX + TASKBAR_BTN_W / 2, btnY + (btnH - 9) / 2 + 1, friendsText);

        // ADMIN button — only for ops, to the right of FRIENDS
        if (isAdmin()) {
            // Index 3 is fixed, so for non-ops that slot stays empty rather than the row closing
            // up.
            int adminX = HubLayout.taskbarLeftBtnX(ADMIN_BTN_INDEX, TASKBAR_BTN_W);
            boolean adminHovered = mx >= adminX && mx < adminX + TASKBAR_BTN_W
                && my >= btnY && my < btnY + btnH;
            int adminBg = adminHovered ? 0xCC2A2F3A : 0;
            int adminT1 = adminHovered ? 0xFFD8A700 : 0;
            int adminText = adminHovered ? 0xFFFFFFFF : 0xFF9CA3AF;
            if (adminBg != 0) g.fill(adminX, btnY, adminX + TASKBAR_BTN_W, btnY + btnH, adminBg);
            if (adminT1 != 0) g.fill(adminX, btnY, adminX + TASKBAR_BTN_W, btnY + 2, adminT1);
            g.drawCenteredString(this.font, Component.translatable("ui.syvilor.admin"), adminX + TASKBAR_BTN_W / 2, btnY + (btnH - 9) / 2, adminText);
        }

        // RIGHT: SHOP, SETTINGS, EXIT.
        // Active and hovered buttons share the same highlight.
        String[] rightLabels = {
            I18n.get("ui.syvilor.shop"),
            I18n.get("ui.syvilor.settings"),
            I18n.get("ui.syvilor.exit")
        };
        // Labels are looked up each frame, so a language change shows on the next draw. Only SHOP
        // at index 0 can be active, because settings and exit open other screens.
        for (int i = 0; i < rightLabels.length; i++) {
            int btnX = taskbarRightBtnX(i, rightLabels.length);
            String label = rightLabels[i];
            boolean isActive = i == 0 && activeTab == HubNavTab.SHOP;
            boolean isHovered = mx >= btnX && mx < btnX + TASKBAR_BTN_W
                && my >= btnY && my < btnY + btnH;
            int bg = isActive ? 0xCC2A3A2A : (isHovered ? 0xCC2A3A2A : 0x00000000);
            int topAccent = isActive ? 0xFFE0A04A : (isHovered ? 0xFFE0A04A : 0x00000000);
            int textColor = isActive ? 0xFFFFFFFF : (isHovered ? 0xFFFFFFFF : 0xFF6F766B);
            if (bg != 0) g.fill(btnX, btnY, btnX + TASKBAR_BTN_W, btnY + btnH, bg);
            if (topAccent != 0) g.fill(btnX, btnY, btnX + TASKBAR_BTN_W, btnY + 2, topAccent);
            g.drawCenteredString(this.font, Component.literal(label), btnX + TASKBAR_BTN_W / 2, btnY + (btnH - 9) / 2, textColor);
        } 
    }

    private boolean handleTaskbarClick(double mouseX, double mouseY) {
        // The click sound plays only when a taskbar button was actually hit.
        boolean hit = handleTaskbarClickInternal(mouseX, mouseY);
        if (hit) ClientItemActionSounds.playUiClick();
        return hit;
    }

    private boolean handleTaskbarClickInternal(double mouseX, double mouseY) {
        HubLayout l = layout();
        int btnY = l.taskbarBtnY();
        int btnH = 30;

        // FRIENDS button — toggles the dropdown
        int friendsX = HubLayout.taskbarLeftBtnX(FRIENDS_BTN_INDEX, TASKBAR_BTN_W);
        if (mouseX >= friendsX && mouseX < friendsX + TASKBAR_BTN_W
            && mouseY >= btnY && mouseY < btnY + btnH) {
            // A second click while the FRIENDS dropdown is open closes it. Otherwise the dropdown
            // opens anchored at the taskbar top across the button's width, with the screen width
            // passed in.
            if (inviteDropdown.isOpen() && inviteDropdown.getActiveSlot() == FRIENDS_SLOT) {
                inviteDropdown.close();
            } else {
                inviteDropdown.openHub(FRIENDS_SLOT, friendsX, l.taskbarY(), TASKBAR_BTN_W, font, width);
            }
            return true;
        }

        // ADMIN button
        if (isAdmin()) {
            // The hit area exists only for ops, the same condition as drawing, so clicks by
            // non-ops on that slot fall through.
            int adminX = HubLayout.taskbarLeftBtnX(ADMIN_BTN_INDEX, TASKBAR_BTN_W);
            if (mouseX >= adminX && mouseX < adminX + TASKBAR_BTN_W
                && mouseY >= btnY && mouseY < btnY + btnH) {
                minecraft.setScreen(new AdminPanelScreen());
                return true;
            }
        }

        // RIGHT column click handling (same spacing via shared helper).
        int rightCount = 3;
        // The count must match the three labels in renderTaskbarButtons so clicks land where the
        // buttons are drawn.
        for (int i = 0; i < rightCount; i++) {
            int btnX = taskbarRightBtnX(i, rightCount);
            if (mouseX >= btnX && mouseX < btnX + TASKBAR_BTN_W
                && mouseY >= btnY && mouseY < btnY + btnH) {
                // EXIT pushes the pause menu as a layer over the hub, so closing it returns here.
                // SETTINGS replaces the hub but passes it as the parent.
                if (i == 2) minecraft.pushGuiLayer(new PauseScreen(true)); // EXIT — opens the pause menu
                else if (i == 0) { switchTab(HubNavTab.SHOP); } // SHOP
                else minecraft.setScreen(new OptionsScreen(this, minecraft.options)); // SETTINGS
                return true;
            }
        }

        return false;
    }

    // X position for i-th right-hand taskbar button (0=shop, 1=settings, 2=exit).
    // The row is right-aligned against the screen edge.
    private int taskbarRightBtnX(int i, int count) {
        int gap = 6;
        // Three 72 px buttons with 6 px gaps make 228 px; on a 480 px screen they start at 236,
        // 314 and 392, and the last ends at 464, 16 px from the edge. The max keeps a count of 0
        // from subtracting a gap.
        int totalW = count * TASKBAR_BTN_W + Math.max(0, count - 1) * gap;
        return this.width - 16 - totalW + i * (TASKBAR_BTN_W + gap);
    }

    // Tabs reached from the taskbar rather than the top nav strip.
    private static boolean isTaskbarOnlyTab(HubNavTab tab) {
        // These are skipped by the top strip's hit test, so they are reached only through the
        // taskbar.
        return tab == HubNavTab.HIDEOUT || tab == HubNavTab.TRADE || tab == HubNavTab.SHOP;
    }

    private boolean isAdmin() {
        // Permission level 2 or higher counts as admin; with no player, the admin button is
        // neither drawn nor clickable.
        return minecraft.player != null
            && minecraft.player.getPermissionLevel() >= 2;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Shell first, then taskbar chrome, each from a freshly built context.
        shellRenderer.renderShell(g, buildRenderContext());

        taskbarRenderer.render(g, buildRenderContext());

        // Render panel body first, then taskbar buttons last — buttons always win z-order.
        HubLayout l = layout();
        // The scissor clips the panel to the band between the content top and the taskbar top, so
        // it cannot draw over the nav strip or the taskbar. Widgets drawn by super.render come
        // after the scissor is lifted and are not clipped.
        g.enableScissor(0, l.contentY(), this.width, l.taskbarY());
        activePanel().render(g, mouseX, mouseY, partialTick);
        g.disableScissor();

        renderTaskbarButtons(g, mouseX, mouseY);

        super.render(g, mouseX, mouseY, partialTick);

        // Invite dropdown ABOVE the taskbar — drawn last so it tops every other layer.
        inviteDropdown.render(g, font, mouseX, mouseY);
    }

    @Override
    public void tick() {
        super.tick();
        // Only the active panel ticks; cached panels on other tabs stay idle until reselected.
        activePanel().tick();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind the hub.
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Escape is handled in keyPressed, which opens the pause menu instead of closing the hub.
        return false;
    }

    @Override
    protected void renderBlurredBackground(float partialTick) {
        // No blur or dim behind the hub.
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Nothing, so the base render paints no menu background over the shell and panel.
    }

    // Routes a click/scroll to the active panel if it lands inside the panel body.
    // Only the band between the content top and the taskbar counts.
    private boolean routeToContent(double mouseX, double mouseY) {
        // The band is half-open, so a point on the taskbar's top row belongs to the taskbar, not
        // the panel.
        return mouseY >= layout().contentY() && mouseY < layout().taskbarY();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // An open dropdown gets the first chance at the click.
        if (inviteDropdown.isOpen() && inviteDropdown.handleClick(mouseX, mouseY, font)) return true;
        // Nav tabs before super so they win over any colliding widget.
        if (handleNavTabClick(mouseX, mouseY)) return true;
        // Taskbar clicks are tested before the panel and the widgets, so nothing in a panel can
        // take them.
        if (handleTaskbarClick(mouseX, mouseY)) return true;
        // The panel's own handler sees content clicks before any widgets registered on the screen.
        if (routeToContent(mouseX, mouseY) && activePanel().mouseClicked(mouseX, mouseY, button)) return true;
        // Anything left, including the HIDEOUT, TRADE and copy widgets, goes to the base screen.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // A release outside the content band skips the panel, so a drag ended over the taskbar
        // never reaches the panel's release handler.
        if (routeToContent(mouseX, mouseY) && activePanel().mouseReleased(mouseX, mouseY, button)) return true;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dx, double dy) {
        // Drags reach the panel wherever the pointer is, so a drag started in the body keeps
        // updating after the pointer leaves the band.
        if (activePanel().mouseDragged(mouseX, mouseY, button, dx, dy)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The dropdown gets the first chance at the scroll.
        if (inviteDropdown.handleScroll(scrollY)) return true;
        // Scrolls outside the content band skip the panel and fall to the base screen.
        if (routeToContent(mouseX, mouseY) && activePanel().mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape always opens the pause menu as a layer before the panel sees the key, so panels
        // never receive escape.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            minecraft.pushGuiLayer(new PauseScreen(true));
            return true;
        }
        // The inventory key is reported as unhandled and never reaches the panel.
        if (minecraft.options.keyInventory.matches(keyCode, scanCode)) return false;
        // Other keys go to the active panel first, then to the base screen.
        if (activePanel().keyPressed(keyCode, scanCode, modifiers)) return true;
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typed characters go to the active panel first, then to the base screen.
        if (activePanel().charTyped(codePoint, modifiers)) return true;
        return super.charTyped(codePoint, modifiers);
    }

    // ─── Taskbar nav button (left side — HIDEOUT / TRADE) ───

    private class TaskbarNavButton extends Button {
        /**
         * Compared with activeTab on each frame to choose the active highlight.
         */
        private final HubNavTab targetTab;

        TaskbarNavButton(HubNavTab targetTab, int x, int y, int w, int h) {
            // The default action switches to the target tab; the second constructor lets a caller
            // supply a different action.
            this(targetTab, x, y, w, h, btn -> switchTab(targetTab));
        }

        TaskbarNavButton(HubNavTab targetTab, int x, int y, int w, int h, OnPress onPress) {
            super(x, y, w, h, Component.literal(targetTab.label()), onPress, Button.DEFAULT_NARRATION);
            this.targetTab = targetTab;
        }

        @Override
        public void playDownSound(SoundManager handler) {
            // Plays the mod's click sound at normal pitch in place of the default button sound.
            handler.play(SimpleSoundInstance.forUI(ModSounds.BUTTON_CLICK.get(), 1.0F));
        }

        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
            if (!visible) return;
            // Active and hovered share one look, and isHoveredOrFocused also counts keyboard
            // focus.
            boolean isActive  = activeTab == targetTab;
            boolean hovered   = isHoveredOrFocused();
            int bg      = isActive ? 0xCC2A3A2A : (hovered ? 0xCC2A3A2A : 0x00000000);
            int topAccent = isActive ? 0xFFE0A04A : (hovered ? 0xFFE0A04A : 0x00000000);
            int textColor = isActive ? 0xFFFFFFFF : (hovered ? 0xFFFFFFFF : 0xFF6F766B);
            if (bg != 0)        g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), bg);
            if (topAccent != 0) g.fill(getX(), getY(), getX() + getWidth(), getY() + 2, topAccent);
            // Centres 9 px text, so a 30 px button draws its label at y + 10.
            g.drawCenteredString(font, getMessage(), getX() + getWidth() / 2, getY() + (getHeight() - 9) / 2, textColor);
        }
    }

    private class FriendTaskbarButton extends Button {
        FriendTaskbarButton(int x, int y, int w, int h) {
            super(x, y, w, h, Component.literal("FRIENDS"), btn -> {}, Button.DEFAULT_NARRATION);
        }

        @Override
        public void onPress() {
            HubLayout l = layout();
            int btnX = HubLayout.taskbarLeftBtnX(FRIENDS_BTN_INDEX, TASKBAR_BTN_W);
            if (inviteDropdown.isOpen() && inviteDropdown.getActiveSlot() == FRIENDS_SLOT) {
                inviteDropdown.close();
            } else {
                inviteDropdown.openHub(FRIENDS_SLOT, btnX, l.taskbarY(), TASKBAR_BTN_W, font, SafeZoneHubScreen.this.width);
            }
        }

        @Override
        public void playDownSound(SoundManager handler) {
            handler.play(SimpleSoundInstance.forUI(ModSounds.BUTTON_CLICK.get(), 1.0F));
        }

        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
            if (!visible) return;
            boolean isActive = inviteDropdown.isOpen() && inviteDropdown.getActiveSlot() == FRIENDS_SLOT;
            boolean hovered = isHoveredOrFocused();
            int fill = isActive ? 0xCC3B3C37 : (hovered ? 0x663B3C37 : 0x00000000);
            int accent = isActive ? 0xFF7AB06A : (hovered ? 0x553B3C37 : 0x00000000);
            g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), fill);
            if (accent != 0) g.renderOutline(getX(), getY(), getWidth(), getHeight(), accent);
            int textColor = isActive ? 0xFF7AB06A : (hovered ? 0xFFFFFFFF : 0xFF6F766B);
            g.drawCenteredString(font, Component.literal("★"), getX() + getWidth() / 2, getY() + 2, textColor);
            g.drawCenteredString(font, getMessage(), getX() + getWidth() / 2, getY() + (getHeight() - 9) / 2 + 1, textColor);
        }
    }
}
