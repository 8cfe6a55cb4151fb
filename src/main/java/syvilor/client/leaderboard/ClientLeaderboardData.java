package syvilor.client.leaderboard;

import syvilor.leaderboard.LeaderboardMetric;
import syvilor.network.leaderboard.RequestLeaderboardPacket;
import syvilor.network.leaderboard.SyncLeaderboardPacket;

import java.util.List;

import net.neoforged.neoforge.network.PacketDistributor;

/** Client cache for {@link syvilor.network.leaderboard.SyncLeaderboardPacket}. */
public final class ClientLeaderboardData {
    private ClientLeaderboardData() {}

    private static final long REFRESH_MS = 15_000;

    public static LeaderboardMetric metric = LeaderboardMetric.LEVEL;
    public static List<SyncLeaderboardPacket.Row> rows = List.of();

    private static long receivedAt;
    private static long requestedAt;

    public static void accept(int metricOrdinal, List<SyncLeaderboardPacket.Row> incoming) {
        metric = LeaderboardMetric.byOrdinal(metricOrdinal);
        // Immutable copy, so later changes to the incoming list do not show here.
        rows = List.copyOf(incoming);
        receivedAt = System.currentTimeMillis();
    }

    /** Ask the server for {@code wanted}, unless the cache is still fresh for that metric. */
    public static void requestIfStale(LeaderboardMetric wanted) {
        long now = System.currentTimeMillis();
        // Fresh only when the cached rows are for the wanted metric, something has been received,
        // and it arrived less than 15 s ago.
        boolean fresh = metric == wanted && receivedAt > 0 && now - receivedAt < REFRESH_MS;
        if (fresh) return;
        // At most one request per second.
        if (now - requestedAt < 1_000) return;
        requestedAt = now;
        PacketDistributor.sendToServer(new RequestLeaderboardPacket(wanted.ordinal()));
    }

    /** Marks the cache stale so the next request goes through. */
    public static void invalidate() {
        // Zero fails the receivedAt > 0 test, so the next requestIfStale sends, still subject to
        // the one-second limit.
        receivedAt = 0;
    }
}
