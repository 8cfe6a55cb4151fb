/*
 * One lobby member as the squad renderers show it: identity, label text, and host and ready flags.
 */
package syvilor.client.screen.lobby;

import java.util.UUID;

public record LobbyPlayerEntry(
        UUID uuid,
        String name,
        int level,
        String faction,
        boolean isHost,
        boolean ready,
        boolean wasInvited) {
}
