/*
 * Checks leaderboard and profile requests. Players gain stats by calling the ReputationData
 * counters, then send RequestLeaderboardPacket or RequestPlayerProfilePacket. The test reads the
 * first sync_leaderboard or sync_profile payload line that comes back. A player is recorded in the
 * table when it sends a request itself, so each player a test ranks first sends one. Names are
 * read out of the reply text and filtered to the players of interest, because the table also holds
 * players from other tests. A quick repeat request gets no reply, which is why most requests come
 * from different players.
 */
package syvilor.network.leaderboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.TestHost;
import syvilor.attachments.ModAttachments;
import syvilor.leaderboard.LeaderboardMetric;
import syvilor.reputation.ReputationData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** The leaderboard reply ranks the recorded players best first for the asked metric; a profile shows one player's stats. */
class LeaderboardPacketHandlerTest {

    /**
     * Suffix for unique names such as KillsC1, so recorded players never clash across tests.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger();
    /**
     * Captures the text after each "name=" up to the next comma in the reply's printed form.
     */
    private static final Pattern NAME = Pattern.compile("name=([^,]+),");

    /** A fresh player with these kills, raids entered and raids survived. */
    private static ServerPlayer player(String name, int kills, int raids, int survived) {
        ServerPlayer player = TestHost.join(name + COUNTER.incrementAndGet());
        ReputationData rep = player.getData(ModAttachments.REPUTATION);
        // Stats are set by calling each counter the given number of times.
        for (int i = 0; i < kills; i++) rep.incrementKillsCount();
        for (int i = 0; i < raids; i++) rep.incrementRaidCount();
        for (int i = 0; i < survived; i++) rep.incrementRaidSurvivedCount();
        return player;
    }

    /** The reply of this type the player got for the payload, or null when none came. */
    private static String reply(ServerPlayer player, CustomPacketPayload payload, String type) {
        int before = TestHost.OUTPUT.size();
        TestHost.sendAs(player, payload);
        // Only lines added after the send are searched; null means the player got no reply of that
        // type.
        return TestHost.OUTPUT.subList(before, TestHost.OUTPUT.size()).stream()
                .filter(l -> l.startsWith("[payload] syvilor:" + type + " ")).findFirst().orElse(null);
    }

    /** The names the leaderboard reply lists, in order, among these players. */
    private static List<String> ranking(ServerPlayer viewer, int metric, ServerPlayer... among) {
        String reply = reply(viewer, new RequestLeaderboardPacket(metric), "sync_leaderboard");
        assertTrue(reply != null, "a reply");
        List<String> names = names(among);
        List<String> listed = new ArrayList<>();
        Matcher m = NAME.matcher(reply);
        while (m.find()) if (names.contains(m.group(1))) listed.add(m.group(1));
        return listed;
    }

    private static List<String> names(ServerPlayer... players) {
        return Arrays.stream(players).map(p -> p.getGameProfile().getName()).toList();
    }

    @Test
    void playersAreListedBestFirstWithTiesByName() {
        ServerPlayer few = player("KillsC", 3, 0, 0);
        ServerPlayer manyB = player("KillsB", 7, 0, 0);
        ServerPlayer manyA = player("KillsA", 7, 0, 0);
        // These two requests only record few and manyB in the table; their replies are ignored.
        ranking(few, LeaderboardMetric.KILLS.ordinal());
        ranking(manyB, LeaderboardMetric.KILLS.ordinal());
        // The requester is recorded before the table is read.
        assertEquals(names(manyA, manyB, few), ranking(manyA, LeaderboardMetric.KILLS.ordinal(), few, manyB, manyA));
    }

    @Test
    void ratiosRankOnlyPlayersWithFiveRaidsAndAnUnknownMetricRanksByLevel() {
        // 10 kills in 4 raids, all deaths, beats neither; 2 kills in 5 survived raids ranks first.
        ServerPlayer rookie = player("RatioRookie", 10, 4, 0);
        ServerPlayer veteran = player("RatioVeteran", 2, 5, 5);
        // The rookie's request records it with 4 raids, one below the five a ratio needs.
        ranking(rookie, LeaderboardMetric.KD.ordinal());
        // The rookie is still listed, but below the veteran despite having more kills.
        assertEquals(names(veteran, rookie), ranking(veteran, LeaderboardMetric.KD.ordinal(), rookie, veteran));

        ServerPlayer high = player("LevelHigh", 0, 0, 0);
        // The XP is set to exactly the amount xpForLevel gives for level 9.
        high.getData(ModAttachments.REPUTATION).setXp(ReputationData.xpForLevel(9));
        // Metric 99 has no meaning; the reply reports metric=0 and places the level-9 player above
        // the veteran.
        String reply = reply(high, new RequestLeaderboardPacket(99), "sync_leaderboard");
        assertTrue(reply.contains("SyncLeaderboardPacket[metric=0, "), reply);
        assertTrue(reply.indexOf("name=" + high.getGameProfile().getName() + ",")
                < reply.indexOf("name=" + veteran.getGameProfile().getName() + ","), reply);
    }

    @Test
    void aProfileShowsAnOnlinePlayersCurrentStatsAnOfflineOnesLastAndNoneForAStranger() {
        ServerPlayer shown = player("Profiled", 1, 0, 0);
        // The request records the player with 1 kill; the increment after it raises the live count
        // to 2.
        ranking(shown, LeaderboardMetric.KILLS.ordinal());
        shown.getData(ModAttachments.REPUTATION).incrementKillsCount();

        // A new viewer joins for each request, so the repeat wait never blocks the profile
        // replies.
        String reply = reply(player("ProfileViewer", 0, 0, 0), new RequestPlayerProfilePacket(shown.getUUID()), "sync_profile");
        String name = shown.getGameProfile().getName();
        assertTrue(reply.contains("name=" + name + ", ") && reply.contains("killsCount:2"), reply);

        // After disconnecting, the extra kill on the player's data is not shown; the reply keeps
        // the 2 stored for the offline player.
        shown.connection.disconnect(Component.literal("bye"));
        shown.getData(ModAttachments.REPUTATION).incrementKillsCount();
        reply = reply(player("ProfileViewer", 0, 0, 0), new RequestPlayerProfilePacket(shown.getUUID()), "sync_profile");
        assertTrue(reply.contains("name=" + name + ", ") && reply.contains("killsCount:2"), reply);

        // A random UUID matches no recorded player, so no profile is sent.
        assertNull(reply(player("ProfileViewer", 0, 0, 0), new RequestPlayerProfilePacket(UUID.randomUUID()), "sync_profile"));
    }

    @Test
    void aSecondRequestWithinHalfASecondGetsNoReply() throws InterruptedException {
        ServerPlayer eager = player("Eager", 0, 0, 0);
        assertTrue(reply(eager, new RequestLeaderboardPacket(0), "sync_leaderboard") != null);
        // The repeat comes at once and gets no reply; the profile request below shares the same
        // wait.
        assertNull(reply(eager, new RequestLeaderboardPacket(0), "sync_leaderboard"));
        assertNull(reply(eager, new RequestPlayerProfilePacket(eager.getUUID()), "sync_profile"), "the profile shares the wait");
        // 550 ms is just past the half-second wait, so the next request is answered.
        Thread.sleep(550);
        assertTrue(reply(eager, new RequestPlayerProfilePacket(eager.getUUID()), "sync_profile") != null);
    }
}
