/*
 * Binds the GEAR hub tab to the shared stash panel base, asking for the FULL stash focus.
 */
package syvilor.client.screen.hub.panels;

import syvilor.client.screen.hub.HubNavTab;
import syvilor.gui.stash.StashScreen;

/** Hub Gear nav — full stash layout. */
public final class HubGearPanel extends AbstractHubStashPanel {

	@Override
	public HubNavTab tab() {
		return HubNavTab.GEAR;
	}

	@Override
	protected StashScreen.StashFocus focus() {
		return StashScreen.StashFocus.FULL;
	}
}
