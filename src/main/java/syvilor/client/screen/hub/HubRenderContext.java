/*
 * Per-frame bundle of client, font, layout, active tab, selected map and party state that the hub
 * renderers read instead of querying the screen.
 */
package syvilor.client.screen.hub;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;

public record HubRenderContext(
        Minecraft minecraft,
        Font font,
        HubLayout layout,
        HubNavTab activeTab,
        String selectedMap,
        List<HubPartyEntry> partySlots,
        int partyCount,
        int partyMax,
        boolean friendDropdownOpen) {}
