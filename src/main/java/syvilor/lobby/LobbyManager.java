/*
 * Keeps the server-side registry of raid lobbies: players create, join, leave, ready up, pick a
 * map, get kicked, or disconnect, and every change that alters a room is pushed to its online
 * members as a LobbyStatePayload. Two static maps work as a pair, rooms by id and each player's
 * current room id, and every exit path removes the player's mapping together with their room
 * entry. The host starts matchmaking through MatchmakingManager once all other members are ready.
 * A once-per-second tick counts down active rooms and, at zero, starts a team raid for the online
 * members and removes the room.
 */
package syvilor.lobby;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.event.RaidGameplayEvents;
import syvilor.matchmaking.MatchmakingManager;
import syvilor.network.friends.FriendPacketHandler;
import syvilor.network.lobby.LobbyStatePayload;
import syvilor.reputation.ReputationData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "syvilor")
public class LobbyManager {

    /**
     * Rooms by room id; a room stays here until it is disbanded, emptied, removed, or its
     * countdown finishes.
     */
    private static final Map<UUID, LobbyRoom> ROOMS        = new ConcurrentHashMap<>();
    /**
     * Reverse index from player UUID to room id, used by every host and member action to find the
     * caller's room; it must be cleared in step with the room's player list.
     */
    private static final Map<UUID, UUID>      PLAYER_ROOMS = new ConcurrentHashMap<>();

    private static final int COUNTDOWN_DEFAULT = 15;

    // ── สร้าง Room ────────────────────────────────────────────────

    public static LobbyRoom createRoom(ServerPlayer host) {
        return createRoom(host, null);
    }

    /**
     * A null or empty map name keeps the room's default map. The host is registered in both maps
     * before the first broadcast, so the host receives the initial state.
     */
    public static LobbyRoom createRoom(ServerPlayer host, String mapName) {
        ReputationData rep     = host.getData(ModAttachments.REPUTATION.get());
        String         faction = getFaction(host);

        LobbyRoom room = new LobbyRoom(
                host.getUUID(),
                host.getName().getString(),
                rep.getLevel(),
                faction
        );

        if (mapName != null && !mapName.isEmpty()) {
            room.setSelectedMap(mapName);
        }

        ROOMS.put(room.getRoomId(), room);
        PLAYER_ROOMS.put(host.getUUID(), room.getRoomId());

        broadcastLobbyState(room, host.getServer());
        FriendPacketHandler.notifyFriends(host, true);
        return room;
    }

    // ── เข้า Room ─────────────────────────────────────────────────

    public static boolean joinRoom(ServerPlayer player, UUID roomId) {
        return joinRoom(player, roomId, false);
    }

    /**
     * Rejects a missing room, a room that is counting down, a full room, or a player inside a raid
     * dimension, in that order, before touching any state.
     */
    public static boolean joinRoom(ServerPlayer player, UUID roomId, boolean wasInvited) {
        LobbyRoom room = ROOMS.get(roomId);
        if (room == null) return false;
        if (room.isCountdownActive()) return false;
        if (room.getPlayerCount() >= LobbyRoom.MAX_PLAYERS) return false;

        // ★ ตรวจสอบว่าผู้เล่นอยู่ใน Raid แล้วหรือไม่
        if (RaidGameplayEvents.isRaidDimension(player.level())) {
            player.sendSystemMessage(Component.literal("§cคุณไม่สามารถเข้าร่วม Lobby ได้ขณะอยู่ใน Raid"));
            return false;
        }

        UUID previousRoomId = PLAYER_ROOMS.get(player.getUUID());
        // A player in a different room leaves it first, which may disband that room if they hosted
        // it. Re-joining the same room skips this and then fails in addPlayer as a duplicate.
        if (previousRoomId != null && !previousRoomId.equals(roomId)) leaveRoom(player);

        ReputationData rep     = player.getData(ModAttachments.REPUTATION.get());
        String         faction = getFaction(player);

        boolean added = room.addPlayer(player.getUUID(), player.getName().getString(),
                rep.getLevel(), faction, wasInvited);
        if (!added) return false;

        // Any change to the roster clears every non-host's ready flag, so the host's start check
        // needs fresh confirmation from everyone.
        for (LobbyRoom.LobbyPlayer p : room.getPlayers()) {
            if (!p.isHost) p.ready = false;
        }

        PLAYER_ROOMS.put(player.getUUID(), roomId);
        broadcastLobbyState(room, player.getServer());
        FriendPacketHandler.notifyFriends(player, true);
        return true;
    }

    // ── ออก Room ──────────────────────────────────────────────────

    public static void leaveRoom(ServerPlayer player) {
        // Removing the mapping first makes a second call for the same player return at once.
        UUID roomId = PLAYER_ROOMS.remove(player.getUUID());
        if (roomId == null) return;

        LobbyRoom room = ROOMS.get(roomId);
        if (room == null) return;

        MinecraftServer server  = player.getServer();
        boolean         wasHost = room.getHostUuid().equals(player.getUUID());

        // The host is removed before disbandRoom runs, so the disband loop does not send the host
        // the disband message or notify the host's friends a second time.
        room.removePlayer(player.getUUID());
        player.sendSystemMessage(Component.literal("§eคุณออกจาก Lobby แล้ว"));
        FriendPacketHandler.notifyFriends(player, true);

        if (wasHost) {
            disbandRoom(room, server);
        } else if (room.getPlayerCount() == 0) {
            ROOMS.remove(roomId);
        } else {
            broadcastLobbyState(room, server);
        }
    }

    // ── กด Ready ──────────────────────────────────────────────────

    public static void setReady(ServerPlayer player, boolean ready) {
        UUID roomId = PLAYER_ROOMS.get(player.getUUID());
        if (roomId == null) return;

        LobbyRoom room = ROOMS.get(roomId);
        if (room == null) return;

        // The host always counts as ready and cannot toggle it; the membership check blocks a
        // stale mapping from changing another room.
        if (room.getHostUuid().equals(player.getUUID())) return; // Host ไม่ Ready
        if (room.getPlayer(player.getUUID()) == null) return;    // ห้ามสถานะข้ามห้อง
        room.setReady(player.getUUID(), ready);
        broadcastLobbyState(room, player.getServer());
    }

    // ── Host เลือก/เปลี่ยน Map ────────────────────────────────────

    public static void selectMap(ServerPlayer player, String mapName) {
        UUID roomId = PLAYER_ROOMS.get(player.getUUID());
        if (roomId == null) return;

        LobbyRoom room = ROOMS.get(roomId);
        if (room == null) return;

        if (!room.getHostUuid().equals(player.getUUID())) return;

        // The map name is stored as given, with no null or empty check, unlike createRoom.
        room.setSelectedMap(mapName);
        broadcastLobbyState(room, player.getServer());
    }

    // ── ดู Room ของผู้เล่น ────────────────────────────────────────

    public static UUID getPlayerRoomId(UUID playerUuid) {
        return PLAYER_ROOMS.get(playerUuid);
    }

    public static LobbyRoom getRoom(UUID roomId) {
        return ROOMS.get(roomId);
    }

    // ── Broadcast LobbyState ──────────────────────────────────────

    private static void broadcastLobbyState(LobbyRoom room, MinecraftServer server) {
        List<LobbyStatePayload.PlayerInfo> infos = new ArrayList<>();
        for (LobbyRoom.LobbyPlayer p : room.getPlayers()) {
            infos.add(new LobbyStatePayload.PlayerInfo(
                    p.uuid, p.name, p.level, p.faction, p.isHost, p.ready, p.wasInvited));
        }

        int matchmakingTime = room.isMatchmakingActive()
                ? MatchmakingManager.getQueueTime(room.getRoomId()) : 0;

        for (LobbyRoom.LobbyPlayer p : room.getPlayers()) {
            ServerPlayer sp = server.getPlayerList().getPlayer(p.uuid);
            if (sp != null) {
                PacketDistributor.sendToPlayer(sp, new LobbyStatePayload(
                        room.getRoomId(),
                        room.getSelectedMap(),
                        room.isCountdownActive(),
                        room.getCountdownSeconds(),
                        room.getHostUuid(),
                        infos,
                        room.isMatchmakingActive(),
                        matchmakingTime
                ));
            }
        }
    }

    // ── Helper ────────────────────────────────────────────────────

    private static String getFaction(ServerPlayer player) {
        // Falls back to "UNKNOWN" when the character data or its side is missing, or when reading
        // it throws, so joining never fails on faction lookup.
        try {
            CharacterData charData = player.getData(ModAttachments.CHARACTER.get());
            if (charData == null || charData.getSide() == null) return "UNKNOWN";
            return charData.getSide().name();
        } catch (Exception e) {
            return "UNKNOWN";
        }
    }

    /**
     * Only the host may start, and only while no countdown runs. With the host alone the readiness
     * check passes trivially. The room is handed to MatchmakingManager with its selected map, then
     * the new state is broadcast.
     */
    public static void forceStartCountdown(ServerPlayer host) {
        UUID roomId = PLAYER_ROOMS.get(host.getUUID());
        if (roomId == null) return;
        LobbyRoom room = ROOMS.get(roomId);
        if (room == null) return;
        if (!room.getHostUuid().equals(host.getUUID())) return;
        if (room.isCountdownActive()) return;

        // ★ ตรวจสอบว่าสมาชิกทุกคน (ยกเว้น host) กด Ready แล้ว
        boolean allOthersReady = room.getPlayers().stream()
                .filter(p -> !p.isHost)
                .allMatch(p -> p.ready);
        if (!allOthersReady) {
            host.sendSystemMessage(Component.literal("§cรอให้สมาชิกทุกคนกด Ready ก่อนเริ่ม Raid"));
            return;
        }

        MatchmakingManager.addToQueue(room, room.getSelectedMap(), host.getServer());
        broadcastLobbyState(room, host.getServer());
    }// ── ยกเลิก Countdown และ Queue (Host เท่านั้น) ─────────────

    /**
     * Does nothing unless the caller hosts a room with an active countdown; the seconds are reset
     * to 0 along with the flag.
     */
    public static void cancelCountdown(ServerPlayer player) {
        UUID roomId = PLAYER_ROOMS.get(player.getUUID());
        if (roomId == null) return;
        LobbyRoom room = ROOMS.get(roomId);
        if (room == null) return;
        if (!room.getHostUuid().equals(player.getUUID())) return;
        if (!room.isCountdownActive()) return;

        room.setCountdownActive(false);
        room.setCountdownSeconds(0);
        broadcastLobbyState(room, player.getServer());
        player.sendSystemMessage(Component.literal("§eยกเลิกนับถอยหลังแล้ว"));
    }

    public static void cancelQueue(ServerPlayer player) {
        UUID roomId = PLAYER_ROOMS.get(player.getUUID());
        if (roomId == null) return;
        LobbyRoom room = ROOMS.get(roomId);
        if (room == null) return;
        if (!room.getHostUuid().equals(player.getUUID())) return;
        // Clears the room flag and the queue entry together so the broadcast shows matchmaking
        // stopped.
        if (room.isMatchmakingActive()) {
            room.setMatchmakingActive(false);
            MatchmakingManager.removeFromQueue(roomId);
            broadcastLobbyState(room, player.getServer());
            player.sendSystemMessage(Component.literal("§eยกเลิก Matchmaking แล้ว"));
        }
    }

    // ── Public removeRoom ─────────────────────────────────────────
    public static void removeRoom(UUID roomId) {
        // Removes the room and its members' mappings without messages, friend notices or a
        // broadcast.
        LobbyRoom room = ROOMS.remove(roomId);
        if (room != null) {
            for (LobbyRoom.LobbyPlayer p : room.getPlayers()) {
                PLAYER_ROOMS.remove(p.uuid);
            }
        }
    }

    /**
     * The target must be a member other than the host. The target may be offline, in which case
     * only the room and mapping are updated and the host's message names "Unknown".
     */
    public static void kickPlayer(ServerPlayer host, UUID targetUuid) {
        if (targetUuid == null) return;
        UUID roomId = PLAYER_ROOMS.get(host.getUUID());
        if (roomId == null) return;
        LobbyRoom room = ROOMS.get(roomId);
        if (room == null) return;
        if (!room.getHostUuid().equals(host.getUUID())) return;
        if (targetUuid.equals(host.getUUID())) return; // ห้าม kick ตัวเอง
        if (room.getPlayer(targetUuid) == null) return; // ห้าม kick ผู้เล่นนอกห้อง

        ServerPlayer target = host.getServer().getPlayerList().getPlayer(targetUuid);
        if (target != null) {
            target.sendSystemMessage(Component.literal("§cคุณถูกดีดออกจาก Lobby โดย Host"));
        }

        room.removePlayer(targetUuid);
        PLAYER_ROOMS.remove(targetUuid);

        if (target != null) {
            FriendPacketHandler.notifyFriends(target, true);
        }

        host.sendSystemMessage(Component.literal("§aผู้เล่น §e" + (target != null ? target.getName().getString() : "Unknown") + " §aถูกดีดออกจาก Lobby แล้ว"));

        // A kick stops any running countdown, resetting its seconds to 0, before the state is
        // broadcast.
        if (room.isCountdownActive()) {
            room.setCountdownActive(false);
            room.setCountdownSeconds(0);
        }

        broadcastLobbyState(room, host.getServer());
    }

    /**
     * Removes any queue entry, then messages and notifies friends of each online member and clears
     * every member's mapping, online or not, before removing the room itself.
     */
    private static void disbandRoom(LobbyRoom room, MinecraftServer server) {
        // ยกเลิก Matchmaking Queue ถ้ามีอยู่
        if (room.isMatchmakingActive()) {
            MatchmakingManager.removeFromQueue(room.getRoomId());
        }

        for (LobbyRoom.LobbyPlayer p : room.getPlayers()) {
            ServerPlayer sp = server.getPlayerList().getPlayer(p.uuid);
            if (sp != null) {
                sp.sendSystemMessage(Component.literal("§cHost ออกจาก Lobby — Lobby ถูกยุบ"));
                // ★ แจ้งเพื่อนหลัง Lobby ถูกยุบ
                FriendPacketHandler.notifyFriends(sp, true);
            }
            PLAYER_ROOMS.remove(p.uuid);
        }
        ROOMS.remove(room.getRoomId());
    }

    // ── Tick: นับถอยหลัง (ทุก 1 วินาที) ─────────────────────────

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // ★ fast path ก่อน modulo
        if (ROOMS.isEmpty()) return;
        // Runs on every 20th server tick, which is one second at the normal tick rate.
        if (event.getServer().getTickCount() % 20 != 0) return;

        MinecraftServer server = event.getServer();

        // Iterates a copy of the rooms because finished rooms are removed from ROOMS inside this
        // loop.
        for (LobbyRoom room : List.copyOf(ROOMS.values())) {
            if (!room.isCountdownActive()) continue;

            int sec = room.getCountdownSeconds() - 1;
            room.setCountdownSeconds(sec);

            // Broadcast schedule: every second from 5 down to 1, otherwise only at multiples of 5.
            // Starting from 15: 14 to 11 silent, 10 sent, 9 to 6 silent, 5 to 1 sent each second.
            if (sec <= 5 && sec > 0) {
                broadcastLobbyState(room, server);
            } else if (sec > 0 && sec % 5 == 0) {
                broadcastLobbyState(room, server);
            }

            // At zero the countdown is switched off and broadcast before the raid starts, then all
            // members' mappings and the room are removed, whether or not a raid was started.
            if (sec <= 0) {
                room.setCountdownActive(false);
                broadcastLobbyState(room, server);

                List<ServerPlayer> readyPlayers = new ArrayList<>();
                for (LobbyRoom.LobbyPlayer p : List.copyOf(room.getPlayers())) {
                    ServerPlayer sp = server.getPlayerList().getPlayer(p.uuid);
                    if (sp != null) readyPlayers.add(sp);
                }

                if (!readyPlayers.isEmpty()) {
                    String map = room.getSelectedMap();
                    RaidGameplayEvents.startTeamRaid(readyPlayers, server, map);
                }

                for (LobbyRoom.LobbyPlayer p : room.getPlayers()) {
                    PLAYER_ROOMS.remove(p.uuid);
                }
                ROOMS.remove(room.getRoomId());
            }
        }
    }


    /**
     * Same cleanup as leaveRoom, but without messages or friend notices, for a player who is no
     * longer connected.
     */
    public static void onPlayerDisconnect(UUID playerUuid, MinecraftServer server) {
        UUID roomId = PLAYER_ROOMS.remove(playerUuid);
        if (roomId == null) return;
        LobbyRoom room = ROOMS.get(roomId);
        if (room == null) return;

        boolean wasHost = room.getHostUuid().equals(playerUuid);
        room.removePlayer(playerUuid);

        if (wasHost) {
            disbandRoom(room, server);
        } else if (room.getPlayerCount() == 0) {
            ROOMS.remove(roomId);
        } else {
            broadcastLobbyState(room, server);
        }
    }
}
