/*
 * Embeds a HideoutScreen in the hub's content area and forwards drawing and input to it. init
 * builds and sizes the screen to the content width and height only when a player exists. Mouse
 * events pass through with Y converted to the screen's local coordinates via contentY, while X is
 * unchanged. onDeactivate drops the screen, so the next init builds a new one; while it is null,
 * render draws nothing and every handler returns false.
 */
package syvilor.client.screen.hub.panels;

import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.client.screen.hideout.HideoutScreen;
import syvilor.client.screen.hub.HubContentPanel;
import syvilor.client.screen.hub.HubEmbedSettings;
import syvilor.client.screen.hub.HubEmbeddedScreenUtil;
import syvilor.client.screen.hub.HubLayout;
import syvilor.client.screen.hub.HubNavTab;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** Hub Hideout nav — embeds {@link HideoutScreen} in the content body. */
public final class HubHideoutPanel implements HubContentPanel {

	private SafeZoneHubScreen host;
	private HideoutScreen hideoutScreen;
	/**
	 * Captured in init; all Y translation uses this cached value, so a layout change only takes
	 * effect after init runs again.
	 */
	private int contentY;

	@Override
	public HubNavTab tab() {
		return HubNavTab.HIDEOUT;
	}

	@Override
	public void init(SafeZoneHubScreen host) {
		this.host = host;
		this.contentY = host.layout().contentY();
		Minecraft mc = Minecraft.getInstance();
		// Without a player, host and contentY are already set but the screen stays null, leaving
		// the panel inert.
		if (mc.player == null) return;
		HubLayout layout = host.layout();
		hideoutScreen = new HideoutScreen(null);
		hideoutScreen.setHubEmbed(new HubEmbedSettings(contentY, layout.contentH(), true));
		HubEmbeddedScreenUtil.prepareEmbeddedScreen(hideoutScreen, mc, layout.contentW(), layout.contentH());
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		if (hideoutScreen == null) return;
		HubEmbeddedScreenUtil.render(hideoutScreen, g, contentY, host.width, host.height, mouseX, mouseY, partialTick);
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		return hideoutScreen != null && hideoutScreen.mouseClicked(mouseX,
			HubEmbeddedScreenUtil.localY(contentY, mouseY), button);
	}

	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		return hideoutScreen != null && hideoutScreen.mouseReleased(mouseX,
			HubEmbeddedScreenUtil.localY(contentY, mouseY), button);
	}

	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
		return hideoutScreen != null && hideoutScreen.mouseDragged(mouseX,
			HubEmbeddedScreenUtil.localY(contentY, mouseY), button, dragX, dragY);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		return hideoutScreen != null && hideoutScreen.mouseScrolled(mouseX,
			HubEmbeddedScreenUtil.localY(contentY, mouseY), scrollX, scrollY);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// Keys are forwarded unchanged because they carry no coordinates.
		return hideoutScreen != null && hideoutScreen.keyPressed(keyCode, scanCode, modifiers);
	}

	@Override
	public void onDeactivate() {
		hideoutScreen = null;
	}
}
