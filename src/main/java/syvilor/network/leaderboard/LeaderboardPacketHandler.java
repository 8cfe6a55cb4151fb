/*
 * Serves the two client requests for leaderboard data and answers each with a packet sent only to
 * the asking player. Both handlers defer their work through enqueueWork, drop senders that are not
 * server players, and then pass through cooldownOk. Because cooldownOk uses one timestamp map for
 * both request kinds, a leaderboard request also delays a profile request from the same player.
 * The leaderboard path records the requester before ranking. The profile path records the target
 * only when that player is online, and otherwise takes the name from stored data.
 */
package syvilor.network.leaderboard;

import syvilor.leaderboard.LeaderboardData;
import syvilor.leaderboard.LeaderboardMetric;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server side logic for the leaderboard packets. Has an anti spam cooldown per player so the
 * client cant hammer the server with requests.
 */
public final class LeaderboardPacketHandler {

    private static final long COOLDOWN_MS = 500;
    /**
     * Keyed by player UUID and holding the time of that player's last accepted request of either
     * kind; only cooldownOk reads or writes it, and only from inside the enqueued tasks.
     */
    private static final Map<UUID, Long> LAST_REQUEST = new HashMap<>();

    private LeaderboardPacketHandler() {}

    public static void handleRequest(RequestLeaderboardPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (!cooldownOk(player.getUUID())) return;

            // make sure the requester is in the table too
            LeaderboardData.record(player);

            // The reply echoes metric.ordinal() instead of the raw packet value, so the client
            // receives the ordinal of whatever metric byOrdinal resolved to.
            LeaderboardMetric metric = LeaderboardMetric.byOrdinal(packet.metric());
            LeaderboardData data = LeaderboardData.get(player.server);
            PacketDistributor.sendToPlayer(player,
                    SyncLeaderboardPacket.of(metric.ordinal(), data.ranked(metric)));
        });
    }

    public static void handleProfileRequest(RequestPlayerProfilePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer viewer)) return;
            if (!cooldownOk(viewer.getUUID())) return;

            LeaderboardData data = LeaderboardData.get(viewer.server);

            // fold a currently online target's stats in fresh before we read them
            ServerPlayer target = viewer.server.getPlayerList().getPlayer(packet.player());
            if (target != null) LeaderboardData.record(target);

            CompoundTag progression = data.profileOf(packet.player());
            // When nothing is stored for the UUID, no reply is sent at all, so the client gets no
            // answer.
            if (progression == null) return; // no stored profile for this player

            // An online target's live profile name is preferred, and the name stored with the
            // profile is the fallback.
            String name = target != null
                    ? target.getGameProfile().getName()
                    : data.nameOf(packet.player());

            PacketDistributor.sendToPlayer(viewer,
                    new SyncPlayerProfilePacket(packet.player(), name, progression));
        });
    }

    private static boolean cooldownOk(UUID player) {
        long now = System.currentTimeMillis();
        Long last = LAST_REQUEST.get(player);
        // Example: if a request was accepted at 1000 ms, a call at 1400 is refused (400 < 500) and
        // leaves the stamp at 1000, while a call at 1500 passes and stores 1500.
        if (last != null && now - last < COOLDOWN_MS) return false;
        LAST_REQUEST.put(player, now);
        return true;
    }
}
