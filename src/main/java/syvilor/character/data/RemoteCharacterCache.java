/*
 * A static map from player UUID to CharacterData, with one lookup that may miss and one that fills
 * a miss with an empty character.
 */
package syvilor.character.data;

import syvilor.character.CharacterData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Client-side copies of other players' characters, keyed by player UUID. Filled by
 * SyncRemoteEquipmentPacketHandler and read through ClientPlayerData.resolveFor, so remote players
 * render with their own equipment.
 */
public class RemoteCharacterCache {

    /**
     * Static and shared by every caller; nothing in this class ever removes an entry.
     */
    private static final Map<UUID, CharacterData> CACHE = new HashMap<>();

    /**
     * Null until an equipment sync has arrived for this UUID.
     */
    public static CharacterData get(UUID uuid) {
        return CACHE.get(uuid);
    }

    /**
     * The same instance is returned on every call, so sync packets load into it in place.
     */
    public static CharacterData getOrCreate(UUID uuid) {
        // The first call for a UUID stores and returns an empty CharacterData, so later get calls
        // for that UUID stop returning null.
        return CACHE.computeIfAbsent(uuid, u -> new CharacterData());
    }
}
