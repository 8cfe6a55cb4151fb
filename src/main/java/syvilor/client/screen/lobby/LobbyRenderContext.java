/*
 * Per-frame bundle passed to the lobby renderers; orderedPlayers is read by slot index 0 to 4, so
 * it needs five entries with null for an open slot.
 */
package syvilor.client.screen.lobby;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;

public record LobbyRenderContext(
        Minecraft minecraft,
        Font font,
        LobbyLayout layout,
        String selectedMap,
        boolean countdownActive,
        int countdownSeconds,
        UUID hostUuid,
        UUID localUuid,
        List<LobbyPlayerEntry> orderedPlayers,
        int playerCount,
        int readyCount,
        float partialTick) {
}
