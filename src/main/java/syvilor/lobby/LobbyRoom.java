/*
 * Holds one lobby's state: its fixed id and host, an ordered member list capped at five, the
 * selected map, and countdown and matchmaking flags. The host is inserted as a ready member at
 * construction, so a new room has one player. LobbyManager changes the flags and seconds through
 * setters and changes a member's ready flag either through setReady or directly on the LobbyPlayer
 * objects it gets from the read-only player view.
 */
package syvilor.lobby;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class LobbyRoom {

    /**
     * The cap includes the host, so at most four players can join.
     */
    public static final int MAX_PLAYERS = 5;

    private final UUID   roomId;
    private final UUID   hostUuid;
    /**
     * Insertion order keeps the host first and members in join order in the broadcast list.
     */
    private final Map<UUID, LobbyPlayer> players = new LinkedHashMap<>();
    private       String  selectedMap   = "Skadowsky";
    private       boolean countdownActive  = false;
    private       int     countdownSeconds = 0;
    private       boolean matchmakingActive = false;

    public LobbyRoom(UUID hostUuid, String hostName, int hostLevel, String hostFaction) {
        this.roomId   = UUID.randomUUID();
        this.hostUuid = hostUuid;
        // The host starts as ready, so isAllReady reports whether every other member is ready too.
        this.players.put(hostUuid, new LobbyPlayer(hostUuid, hostName, hostLevel, hostFaction, true, true));
    }

    public UUID   getRoomId()       { return roomId; }
    public UUID   getHostUuid()     { return hostUuid; }
    public String getSelectedMap()  { return selectedMap; }
    public void   setSelectedMap(String map) { this.selectedMap = map; }
    public boolean isCountdownActive() { return countdownActive; }
    public void   setCountdownActive(boolean active) { this.countdownActive = active; }
    public int    getCountdownSeconds() { return countdownSeconds; }
    public void   setCountdownSeconds(int s) { this.countdownSeconds = s; }
    public boolean isMatchmakingActive() { return matchmakingActive; }
    public void    setMatchmakingActive(boolean active) { this.matchmakingActive = active; }

    /**
     * The view is read-only but live and hands out the mutable LobbyPlayer objects themselves.
     */
    public Collection<LobbyPlayer> getPlayers() {
        return Collections.unmodifiableCollection(players.values());
    }
    public LobbyPlayer getPlayer(UUID uuid) {
        return players.get(uuid);
    }
    /**
     * Returns false for a UUID already present or when the room holds MAX_PLAYERS; new members
     * always start not ready and not host.
     */
    public boolean addPlayer(UUID uuid, String name, int level, String faction, boolean wasInvited) {
        if (players.containsKey(uuid)) return false;
        if (players.size() >= MAX_PLAYERS) return false;
        players.put(uuid, new LobbyPlayer(uuid, name, level, faction, false, false, wasInvited));
        return true;
    }

    public boolean addPlayer(UUID uuid, String name, int level, String faction) {
        return addPlayer(uuid, name, level, faction, false);
    }

    public boolean removePlayer(UUID uuid) {
        return players.remove(uuid) != null;
    }

    public boolean setReady(UUID uuid, boolean ready) {
        LobbyPlayer p = players.get(uuid);
        if (p == null) return false;
        p.ready = ready;
        return true;
    }

    /**
     * An empty room returns false rather than the true that allMatch would give.
     */
    public boolean isAllReady() {
        if (players.isEmpty()) return false;
        return players.values().stream().allMatch(p -> p.ready);
    }

    public int getPlayerCount() { return players.size(); }

    /**
     * Per-member record; identity and profile fields are fixed at join, while isHost and ready are
     * public mutable fields.
     */
    public static class LobbyPlayer {
        public final UUID   uuid;
        public final String name;
        public final int    level;
        public final String faction;
        public       boolean isHost;
        public       boolean ready;
        public final boolean wasInvited;

        public LobbyPlayer(UUID uuid, String name, int level, String faction, boolean isHost, boolean ready, boolean wasInvited) {
            this.uuid       = uuid;
            this.name       = name;
            this.level      = level;
            this.faction    = faction;
            this.isHost     = isHost;
            this.ready      = ready;
            this.wasInvited = wasInvited;
        }
        public LobbyPlayer(UUID uuid, String name, int level, String faction, boolean isHost, boolean ready) {
            this(uuid, name, level, faction, isHost, ready, false);
        }
    }
}
