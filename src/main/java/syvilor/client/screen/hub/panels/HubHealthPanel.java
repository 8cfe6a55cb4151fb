package syvilor.client.screen.hub.panels;

import syvilor.client.screen.hub.HubNavTab;
import syvilor.gui.stash.StashScreen;

/** Hub Health nav — stash layout focused on health ({@code StashFocus.HEALTH}). */
public final class HubHealthPanel extends AbstractHubStashPanel {

	@Override
	public HubNavTab tab() {
		return HubNavTab.HEALTH;
	}

	@Override
	protected StashScreen.StashFocus focus() {
		// Same stash panel as the Gear tab; only the focus passed to the stash differs.
		return StashScreen.StashFocus.HEALTH;
	}
}
