/*
 * Base for hub panels that show a StashScreen inside the hub's content area, with subclasses
 * choosing only the stash focus. init builds a new StashMenu over the player's inventory,
 * configures the stash for embedding and sizes it to the content area. Render, mouse, key and tick
 * calls are then forwarded to it, with mouse y moved into the stash's local space through localY
 * and contentY. While stash is null, before a successful init or after onDeactivate, every forward
 * does nothing and reports unhandled.
 */
package syvilor.client.screen.hub.panels;

import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.client.screen.hub.HubContentPanel;
import syvilor.client.screen.hub.HubEmbedSettings;
import syvilor.client.screen.hub.HubEmbeddedScreenUtil;
import syvilor.client.screen.hub.HubLayout;
import syvilor.gui.stash.StashScreen;
import syvilor.inventory.StashMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Embeds {@link StashScreen} inside the hub. */
public abstract class AbstractHubStashPanel implements HubContentPanel {

    /**
     * Set by init; render reads its full width and height.
     */
    protected SafeZoneHubScreen host;
    protected StashScreen stash;
    /**
     * Top of the content area, used both as the render offset and to translate mouse y.
     */
    protected int contentY;

    /**
     * Passed to configureHubEmbed, so each subclass decides which side of the stash the embedded
     * screen focuses.
     */
    protected abstract StashScreen.StashFocus focus();

    @Override
    public void init(SafeZoneHubScreen host) {
        this.host = host;
        this.contentY = host.layout().contentY();
        Minecraft mc = Minecraft.getInstance();
        // Without a player there is no inventory to build the menu from, so no stash is created
        // here.
        if (mc.player == null) return;
        HubLayout layout = host.layout();
        // A fresh screen and menu are built on every init, so nothing carries over from an earlier
        // activation.
        stash = new StashScreen(
                new StashMenu(0, mc.player.getInventory()),
                mc.player.getInventory(),
                Component.empty());
        stash.configureHubEmbed(
                new HubEmbedSettings(contentY, layout.contentH(), true),
                focus(),
                host);
        HubEmbeddedScreenUtil.prepareEmbeddedScreen(stash, mc, layout.contentW(), layout.contentH());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (stash == null) return;
        // Drawn at the contentY offset while given the host's full size.
        HubEmbeddedScreenUtil.render(stash, g, contentY, host.width, host.height, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only y is translated; x is passed unchanged because the content area shares the host's
        // horizontal origin as used here.
        return forwardMouse(stash != null
                && stash.mouseClicked(mouseX, HubEmbeddedScreenUtil.localY(contentY, mouseY), button));
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return forwardMouse(stash != null
                && stash.mouseReleased(mouseX, HubEmbeddedScreenUtil.localY(contentY, mouseY), button));
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return forwardMouse(stash != null
                && stash.mouseDragged(mouseX, HubEmbeddedScreenUtil.localY(contentY, mouseY), button, dragX, dragY));
    }

    /**
     * Returns its argument unchanged.
     */
    private static boolean forwardMouse(boolean handled) {
        return handled;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return forwardMouse(stash != null
                && stash.mouseScrolled(mouseX, HubEmbeddedScreenUtil.localY(contentY, mouseY), scrollX, scrollY));
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Key events carry no position, so they pass through untranslated.
        return stash != null && stash.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void tick() {
        // The embedded screen is never the client's screen, so its tick comes from here.
        if (stash != null) stash.tick();
    }

    public boolean isDragging() {
        // True only while the stash reports an item being dragged; false when no stash exists.
        return stash != null && stash.hasDraggedItem();
    }

    @Override
    public void onDeactivate() {
        // Dropping the screen turns every forward into a no-op until init builds a new one.
        stash = null;
    }
}
