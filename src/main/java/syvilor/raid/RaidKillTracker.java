/*
 * Keeps each player's raid kills in memory, keyed by player UUID, and sends a player's current
 * list to their client as one payload. addKill builds the list and getKills reads it. resetKills,
 * cleanupPlayer and clearAll discard entries.
 */
package syvilor.raid;

import syvilor.network.raid.RaidKillListPayload;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public class RaidKillTracker {

    private static final Map<UUID, List<RaidKillEntry>> RAID_KILLS = new HashMap<>();

    public static void resetKills(UUID playerUuid) {
        RAID_KILLS.remove(playerUuid);
    }

    public static void addKill(UUID playerUuid, RaidKillEntry entry) {
        // A player's list is created on their first kill, and later kills are appended in call
        // order.
        RAID_KILLS.computeIfAbsent(playerUuid, k -> new CopyOnWriteArrayList<>()).add(entry);
    }

    public static List<RaidKillEntry> getKills(UUID playerUuid) {
        List<RaidKillEntry> list = RAID_KILLS.get(playerUuid);
        // Returns a read-only view of the live list, so later addKill calls show through it. An
        // unknown player gets an immutable empty list.
        return list != null ? Collections.unmodifiableList(list) : List.of();
    }

    public static void syncToClient(ServerPlayer player) {
        List<RaidKillEntry> kills = getKills(player.getUUID());
        PacketDistributor.sendToPlayer(player, new RaidKillListPayload(kills));
    }

    public static void clearAll() {
        RAID_KILLS.clear();
    }

    public static void cleanupPlayer(UUID playerUuid) {
        RAID_KILLS.remove(playerUuid);
    }
}
