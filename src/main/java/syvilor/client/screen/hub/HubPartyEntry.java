/*
 * One party member; faction may be empty, and isLocal marks the client's own player.
 */
package syvilor.client.screen.hub;

import java.util.UUID;

public record HubPartyEntry(
        UUID uuid,
        String name,
        int level,
        String faction,
        boolean isLocal) {}
