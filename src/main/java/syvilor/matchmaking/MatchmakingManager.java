/*
 * Server-side raid matchmaker subscribed to the game event bus, with all state held in static maps
 * without locking. Rooms wait in an insertion-ordered queue; a successful match turns each member
 * into a pending entry tied to one raid instance, and a pending player becomes a member of that
 * instance's active match when a dimension change brings them into a raid instance. On each server
 * tick queued rooms may get a state broadcast, and once a second expired pending players and stale
 * rooms are pruned before every queued map gets a match attempt.
 */
package syvilor.matchmaking;

import syvilor.config.MatchConfig;
import syvilor.lobby.LobbyManager;
import syvilor.lobby.LobbyRoom;
import syvilor.network.lobby.LobbyStatePayload;
import syvilor.raid.RaidInstanceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Raid matchmaking: lobby rooms queue per map, and once {@link MatchConfig#getMinTeamsToStart()}
 * teams wait for the same map (and a free instance exists), up to
 * {@link MatchConfig#getMaxTeamsPerInstance()} of them are matched. Each matched room leaves the
 * queue and starts its 15-second lobby countdown; {@link LobbyManager} launches the raid at zero.
 *
 * <p>An active match is recorded per raid instance as matched players arrive in it, and is dropped
 * by {@link #removeActiveMatch} when the instance empties or is reset.
 */
@EventBusSubscriber(modid = "syvilor", bus = EventBusSubscriber.Bus.GAME)
public final class MatchmakingManager {
    private MatchmakingManager() {}

    /** Lobby countdown once a match is found; LobbyManager broadcasts from 15 down. */
    public static final int MATCH_COUNTDOWN_SECONDS = 15;
    /** A matched player who has not entered a raid after this long is forgotten. */
    private static final long PENDING_TIMEOUT_MS = 60_000L;

    /**
     * addToQueue stores map lowercased, so tryMatch's exact equals groups rooms that queued for a
     * map written in any case.
     */
    private record QueuedTeam(LobbyRoom room, String map, long queuedAtMs) {}

    /**
     * Kept per player UUID in PENDING; roomId lets tryMatch count distinct teams per instance, and
     * instanceKey is what getMatchedInstance returns.
     */
    private record PendingPlayer(UUID roomId, ResourceKey<Level> instanceKey, long matchedAtMs) {}

    /**
     * The sets are filled by onChangedDimension; findPlayerActiveMatch searches players, while
     * teams only feeds the team count in the summary.
     */
    private static final class ActiveMatch {
        final String map;
        final long startedAtMs;
        final Set<UUID> players = new HashSet<>();
        final Set<UUID> teams = new HashSet<>();

        ActiveMatch(String map, long startedAtMs) {
            this.map = map;
            this.startedAtMs = startedAtMs;
        }
    }

    /** Queue order is kept, so the longest-waiting rooms are matched first. */
    private static final Map<UUID, QueuedTeam> QUEUE = new LinkedHashMap<>();
    /**
     * Player UUID to pending match; matching a player again replaces the older entry.
     */
    private static final Map<UUID, PendingPlayer> PENDING = new HashMap<>();
    /**
     * Keyed by raid instance; insertion order lists instances in the summary in the order their
     * first matched player arrived.
     */
    private static final Map<ResourceKey<Level>, ActiveMatch> ACTIVE_MATCHES = new LinkedHashMap<>();

    // ====================================================================
    // Queue
    // ====================================================================

    /** Queues the room for {@code mapName}; a room already queued stays where it is. */
    public static void addToQueue(LobbyRoom room, String mapName, MinecraftServer server) {
        // The check comes before the flag and timestamp, so a repeat call keeps the room's
        // original queue time.
        if (QUEUE.containsKey(room.getRoomId())) return;
        // The flag must be set here, because the tick drops any queued room whose flag is false.
        room.setMatchmakingActive(true);
        QUEUE.put(room.getRoomId(), new QueuedTeam(room, mapName.toLowerCase(), System.currentTimeMillis()));
    }

    public static void removeFromQueue(UUID roomId) {
        QUEUE.remove(roomId);
    }

    /** Whole seconds the room has been queued; 0 when it is not queued. */
    public static int getQueueTime(UUID roomId) {
        QueuedTeam team = QUEUE.get(roomId);
        // Integer division floors, so a room queued for 59,999 ms reads as 59 seconds.
        return team == null ? 0 : (int) ((System.currentTimeMillis() - team.queuedAtMs()) / 1000L);
    }

    public static int getQueuedTeamCount(String map) {
        int count = 0;
        for (QueuedTeam team : QUEUE.values()) {
            // Case-insensitive, so the count is the same whatever case the caller passes, even
            // though queued maps are stored lowercase.
            if (team.map().equalsIgnoreCase(map)) count++;
        }
        return count;
    }

    // ====================================================================
    // Active matches
    // ====================================================================

    public static void removeActiveMatch(ResourceKey<Level> instanceKey) {
        ACTIVE_MATCHES.remove(instanceKey);
    }

    public static int getActiveMatchCount() {
        return ACTIVE_MATCHES.size();
    }

    /** The instance chosen for the match the player was put in and has not yet entered, or null. */
    public static ResourceKey<Level> getMatchedInstance(UUID playerUuid) {
        PendingPlayer pending = PENDING.get(playerUuid);
        return pending == null ? null : pending.instanceKey();
    }

    /** The instance of the active match the player belongs to, or null. */
    public static ResourceKey<Level> findPlayerActiveMatch(UUID playerUuid) {
        for (Map.Entry<ResourceKey<Level>, ActiveMatch> e : ACTIVE_MATCHES.entrySet()) {
            if (e.getValue().players.contains(playerUuid)) return e.getKey();
        }
        return null;
    }

    /** One chat line per active match: instance, map, players, teams and running time. */
    public static List<String> getActiveMatchesSummary() {
        long now = System.currentTimeMillis();
        List<String> lines = new ArrayList<>();
        for (Map.Entry<ResourceKey<Level>, ActiveMatch> e : ACTIVE_MATCHES.entrySet()) {
            ActiveMatch match = e.getValue();
            long seconds = (now - match.startedAtMs) / 1000L;
            // The player figure is the instance's live count from RaidInstanceManager rather than
            // the size of players, so it drops as people leave; the time is mm:ss, e.g. 754
            // seconds prints 12:34.
            lines.add("§f" + e.getKey().location() + " §7(" + match.map + ") §e"
                    + RaidInstanceManager.getPlayerCount(e.getKey()) + "§7 in raid, §e"
                    + match.teams.size() + "§7 teams, §e"
                    + String.format("%02d:%02d", seconds / 60, seconds % 60));
        }
        return lines;
    }

    /** Matched players are added to the active match of the raid instance they arrive in. */
    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        PendingPlayer pending = PENDING.get(event.getEntity().getUUID());
        if (pending == null) return;
        String map = RaidInstanceManager.getMapForInstance(event.getTo());
        // A change into a dimension that is not a raid instance keeps the pending entry, so a
        // player who passes through another dimension first is still recorded on reaching the
        // raid.
        if (map == null) return;
        PENDING.remove(event.getEntity().getUUID());
        // The first matched arrival creates the match and stamps its start time; later arrivals
        // only join its sets.
        ActiveMatch match = ACTIVE_MATCHES.computeIfAbsent(event.getTo(),
                k -> new ActiveMatch(map, System.currentTimeMillis()));
        match.players.add(event.getEntity().getUUID());
        // teams holds room ids, so several players from one room count as one team.
        match.teams.add(pending.roomId());
    }

    // ====================================================================
    // Tick
    // ====================================================================

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // With nothing queued and nothing pending there is nothing to broadcast, prune or match,
        // so the tick stops here.
        if (QUEUE.isEmpty() && PENDING.isEmpty()) return;
        MinecraftServer server = event.getServer();
        int tick = server.getTickCount();
        // Queued rooms get their state on this interval, whatever the once-a-second work below
        // does.
        if (tick % MatchConfig.getBroadcastIntervalTicks() == 0) broadcastQueue(server);
        // Everything below runs once every 20 ticks, which is once a second at the normal tick
        // rate.
        if (tick % 20 != 0) return;

        long now = System.currentTimeMillis();
        // Players who have not entered a raid within the timeout are dropped, which also frees
        // their team's place in the per-instance count in tryMatch.
        PENDING.values().removeIf(p -> now - p.matchedAtMs() > PENDING_TIMEOUT_MS);
        // Rooms that were disbanded or left matchmaking without a removeFromQueue are dropped.
        QUEUE.values().removeIf(t -> LobbyManager.getRoom(t.room().getRoomId()) != t.room()
                || !t.room().isMatchmakingActive());

        // Maps are collected first because tryMatch removes rooms from QUEUE, which would throw
        // ConcurrentModificationException if done while iterating QUEUE.values().
        Set<String> maps = new HashSet<>();
        for (QueuedTeam team : QUEUE.values()) maps.add(team.map());
        for (String map : maps) tryMatch(server, map, now);
    }

    private static void tryMatch(MinecraftServer server, String map, long now) {
        List<QueuedTeam> waiting = new ArrayList<>();
        for (QueuedTeam team : QUEUE.values()) {
            // waiting keeps queue order, so the subList below takes the rooms that have queued
            // longest.
            if (team.map().equals(map)) waiting.add(team);
        }
        if (waiting.size() < MatchConfig.getMinTeamsToStart()) return;
        // Without a free instance the teams keep waiting; the matched teams all start in this one.
        ResourceKey<Level> instanceKey = RaidInstanceManager.getAvailableInstance(server, map);
        if (instanceKey == null) return;

        // Teams an earlier pass matched to it count against the cap; a full one is waited out
        // until its teams enter it and the next free instance comes up.
        long matched = PENDING.values().stream().filter(p -> p.instanceKey().equals(instanceKey))
                .map(PendingPlayer::roomId).distinct().count();
        // The cap minus the teams already pending for this instance: with a cap of 4, one team
        // pending and 5 waiting, 3 rooms are matched.
        int count = (int) Math.min(waiting.size(), MatchConfig.getMaxTeamsPerInstance() - matched);
        // Zero or less means pending teams already fill the instance's cap.
        if (count <= 0) return;
        for (QueuedTeam team : waiting.subList(0, count)) {
            LobbyRoom room = team.room();
            // Removing from QUEUE inside this loop is allowed because the loop runs over the
            // separate waiting list.
            QUEUE.remove(room.getRoomId());
            room.setMatchmakingActive(false);
            room.setCountdownActive(true);
            room.setCountdownSeconds(MATCH_COUNTDOWN_SECONDS);
            for (LobbyRoom.LobbyPlayer p : room.getPlayers()) {
                // Every member of the room gets the same instance and match time, replacing any
                // earlier pending entry for that player.
                PENDING.put(p.uuid, new PendingPlayer(room.getRoomId(), instanceKey, now));
            }
            // Sent at once, so the room sees its countdown without waiting for the next broadcast.
            sendState(server, room);
        }
    }

    private static void broadcastQueue(MinecraftServer server) {
        for (QueuedTeam team : QUEUE.values()) sendState(server, team.room());
    }

    /** Same lobby state LobbyManager sends, with the current queue time. */
    private static void sendState(MinecraftServer server, LobbyRoom room) {
        List<LobbyStatePayload.PlayerInfo> infos = new ArrayList<>();
        for (LobbyRoom.LobbyPlayer p : room.getPlayers()) {
            infos.add(new LobbyStatePayload.PlayerInfo(p.uuid, p.name, p.level, p.faction, p.isHost, p.ready, p.wasInvited));
        }
        // Matched rooms have already left QUEUE, so getQueueTime reports 0 for them.
        LobbyStatePayload payload = new LobbyStatePayload(room.getRoomId(), room.getSelectedMap(),
                room.isCountdownActive(), room.getCountdownSeconds(), room.getHostUuid(), infos,
                room.isMatchmakingActive(), getQueueTime(room.getRoomId()));
        for (LobbyRoom.LobbyPlayer p : room.getPlayers()) {
            ServerPlayer sp = server.getPlayerList().getPlayer(p.uuid);
            // Members who are offline are skipped and get this state only on a later send.
            if (sp != null) PacketDistributor.sendToPlayer(sp, payload);
        }
    }
}
