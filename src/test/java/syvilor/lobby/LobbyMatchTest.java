/*
 * Exercises lobby rooms by sending LobbyActionPacket actions as players, then watching room state,
 * payload lines in TestHost.OUTPUT and the level each player ends up in. Every test joins new
 * players named from a shared counter, because the host server lives on across tests; a player's
 * room is looked up through LobbyManager by UUID. Matchmaking is advanced with tickUntil, which
 * stops as soon as its condition holds. Raids are left with the match end command, so later tests
 * start from the normal world. The raid and safe zone dimensions are created once, before all
 * tests.
 */
package syvilor.lobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.TestHost;
import syvilor.config.MatchConfig;
import syvilor.event.RaidGameplayEvents;
import syvilor.network.lobby.LobbyActionPacket;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Lobby rooms through the lobby payloads: invite, join, ready, matchmaking, the countdown into a raid, /match. */
class LobbyMatchTest {

    /**
     * Shared across tests, so each joined player gets a new name on the long-lived host.
     */
    private static final AtomicInteger PLAYERS = new AtomicInteger();

    private static ServerPlayer freshPlayer() {
        return TestHost.join("LobbyPlayer" + PLAYERS.incrementAndGet());
    }

    /**
     * Every lobby action travels as one packet; where a field is unused, callers pass null, an
     * empty map and false.
     */
    private static void send(ServerPlayer player, String action, UUID target, String map, boolean ready) {
        TestHost.sendAs(player, new LobbyActionPacket(action, target, map, ready));
    }

    private static void send(ServerPlayer player, String action) {
        send(player, action, null, "", false);
    }

    /**
     * Collects the lines written to the shared output while the action runs, copied so later
     * output does not change them.
     */
    private static List<String> outputOf(Runnable action) {
        int before = TestHost.OUTPUT.size();
        action.run();
        return List.copyOf(TestHost.OUTPUT.subList(before, TestHost.OUTPUT.size()));
    }

    /**
     * Ticks at most maxTicks times and checks done before each tick, so it returns as soon as the
     * state is reached; running out of ticks is silent, so callers assert afterwards.
     */
    private static List<String> tickUntil(BooleanSupplier done, int maxTicks) {
        return outputOf(() -> {
            for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) TestHost.get().tick();
        });
    }

    /**
     * Null when the player is in no room, which is how the tests see refusals, kicks and disbands.
     */
    private static LobbyRoom roomOf(ServerPlayer player) {
        UUID id = LobbyManager.getPlayerRoomId(player.getUUID());
        return id == null ? null : LobbyManager.getRoom(id);
    }

    /** The raid instances and the safe zone are dimensions the server loads. */
    @BeforeAll
    static void loadLevels() {
        MinecraftServer server = TestHost.get().server;
        // Three raid instances of the customs map plus the safe zone, created before any test
        // sends a player into them.
        for (int i = 1; i <= 3; i++) {
            server.createLevel(ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.fromNamespaceAndPath("syvilor", "customs_" + i)));
        }
        server.createLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("syvilor", "safe_zone")));
    }

    @Test
    void anInvitedTeamReadiesUpIsMatchedAndGoesIntoTheRaidTogether() {
        ServerPlayer host = freshPlayer();
        ServerPlayer guest = freshPlayer();

        // CREATE with a map name makes the sender host of a new room for that map.
        send(host, "CREATE", null, "customs", false);
        LobbyRoom room = roomOf(host);
        assertEquals("customs", room.getSelectedMap());

        // The invite reaches the guest as a lobby_invite payload carrying the room id, which the
        // guest then uses to join.
        List<String> sent = outputOf(() -> send(host, "INVITE", guest.getUUID(), "", false));
        assertTrue(sent.stream().anyMatch(l -> l.startsWith("[payload] syvilor:lobby_invite ")
                && l.contains(room.getRoomId().toString())), sent.toString());
        send(guest, "JOIN", room.getRoomId(), "", false);
        assertEquals(room, roomOf(guest));

        // Only the guest readies; a later test shows that a start is refused while a member is not
        // ready.
        send(guest, "READY", null, "", true);
        // FORCE_START from the host puts the room into matchmaking at once, and the new state goes
        // out as a lobby_state payload.
        sent = outputOf(() -> send(host, "FORCE_START"));
        assertTrue(room.isMatchmakingActive());
        assertTrue(sent.stream().anyMatch(l -> l.startsWith("[payload] syvilor:lobby_state ")
                && l.contains("matchmakingActive=true")), sent.toString());

        // Up to 40 ticks, two seconds, for the room to be matched and start its countdown.
        sent = tickUntil(room::isCountdownActive, 40);
        assertTrue(room.isCountdownActive(), "matched");
        assertTrue(sent.stream().anyMatch(l -> l.contains("countdownActive=true")), sent.toString());

        // A matched room takes nobody new.
        ServerPlayer latecomer = freshPlayer();
        // JOIN on a room that is counting down is refused, so the latecomer stays roomless.
        send(latecomer, "JOIN", room.getRoomId(), "", false);
        assertNull(roomOf(latecomer));

        // Up to 400 ticks, twenty seconds, for the countdown to run out and move the team into a
        // raid dimension.
        tickUntil(() -> RaidGameplayEvents.isRaidDimension(host.level()), 20 * 20);
        assertTrue(RaidGameplayEvents.isRaidDimension(host.level()), "the countdown ends in the raid");
        assertEquals(host.level(), guest.level(), "the team shares one instance");
        // Entering the raid removes both players from the lobby, so no room tracks them any more.
        assertNull(roomOf(host));
        assertNull(roomOf(guest));

        for (ServerPlayer player : List.of(host, guest)) {
            // runCommand returns 1 on success; ending the match takes each player out of the raid
            // dimension, so later tests start outside one.
            assertEquals(1, TestHost.get().runCommand("match end " + player.getName().getString()));
            assertFalse(RaidGameplayEvents.isRaidDimension(player.level()));
        }
    }

    @Test
    void twoRoomsQueuedForOneMapAreMatchedAndStartInTheSameInstance() {
        ServerPlayer first = freshPlayer();
        ServerPlayer second = freshPlayer();
        // Two separate solo rooms on the same map are queued, so the matcher has to combine them.
        send(first, "CREATE", null, "customs", false);
        send(second, "CREATE", null, "customs", false);
        LobbyRoom firstRoom = roomOf(first);
        LobbyRoom secondRoom = roomOf(second);
        send(first, "FORCE_START");
        send(second, "FORCE_START");

        // Both rooms must reach countdown within 40 ticks, which shows they were matched together
        // rather than one after the other.
        tickUntil(() -> firstRoom.isCountdownActive() && secondRoom.isCountdownActive(), 40);
        assertTrue(firstRoom.isCountdownActive() && secondRoom.isCountdownActive(), "matched together");
        tickUntil(() -> RaidGameplayEvents.isRaidDimension(first.level())
                && RaidGameplayEvents.isRaidDimension(second.level()), 20 * 20);
        assertTrue(RaidGameplayEvents.isRaidDimension(first.level()));
        assertEquals(first.level(), second.level(), "the matched teams share one instance");

        for (ServerPlayer player : List.of(first, second)) {
            // Cleanup only; the result is not checked here.
            TestHost.get().runCommand("match end " + player.getName().getString());
        }
    }

    @Test
    void threeSoloRoomsQueuedASecondApartWithACapOfTwoLandInTwoInstances() {
        // The current cap as text, so the finally block can restore it with the same applyOption
        // call.
        String cap = String.valueOf(MatchConfig.getMaxTeamsPerInstance());
        MatchConfig.applyOption("maxTeamsPerInstance", "2");
        List<ServerPlayer> solos = List.of(freshPlayer(), freshPlayer(), freshPlayer());
        try {
            for (ServerPlayer solo : solos) {
                send(solo, "CREATE", null, "customs", false);
                send(solo, "FORCE_START");
                // Twenty ticks, one second, pass between rooms, so the three join the queue at
                // different times.
                for (int i = 0; i < 20; i++) TestHost.get().tick();
            }
            // Up to 1200 ticks, sixty seconds, for all three players to be in raid dimensions.
            tickUntil(() -> solos.stream().allMatch(p -> RaidGameplayEvents.isRaidDimension(p.level())), 60 * 20);
            assertTrue(solos.stream().allMatch(p -> RaidGameplayEvents.isRaidDimension(p.level())));
            // With a cap of two teams per instance, the first two share a level and the third gets
            // another.
            assertEquals(solos.get(0).level(), solos.get(1).level());
            assertNotEquals(solos.get(0).level(), solos.get(2).level(), "the third is past the cap");
        } finally {
            // Restored before the matches are ended, even if an assert failed, because the config
            // is shared across tests.
            MatchConfig.applyOption("maxTeamsPerInstance", cap);
            for (ServerPlayer solo : solos) TestHost.get().runCommand("match end " + solo.getName().getString());
        }
    }

    @Test
    void onlyTheHostStartsAndOnlyOnceEveryMemberIsReadyAgainAfterEachJoin() {
        ServerPlayer host = freshPlayer();
        ServerPlayer guest = freshPlayer();
        send(host, "CREATE", null, "customs", false);
        LobbyRoom room = roomOf(host);
        send(guest, "JOIN", room.getRoomId(), "", false);

        // The guest has joined but not readied, so the host's start is refused with a chat
        // message.
        List<String> said = outputOf(() -> send(host, "FORCE_START"));
        assertFalse(room.isMatchmakingActive(), "the guest is not ready");
        assertTrue(said.stream().anyMatch(l -> l.startsWith("[chat] ")), said.toString());

        send(guest, "READY", null, "", true);
        // A ready guest still cannot start; only the host's FORCE_START counts.
        send(guest, "FORCE_START");
        assertFalse(room.isMatchmakingActive(), "a member cannot start");
        // A third player joining clears the ready flags of those already in the room, so the guest
        // must ready again even though the newcomer did.
        ServerPlayer third = freshPlayer();
        send(third, "JOIN", room.getRoomId(), "", false);
        send(third, "READY", null, "", true);
        send(host, "FORCE_START");
        assertFalse(room.isMatchmakingActive(), "the join cleared the guest's ready flag");

        send(guest, "READY", null, "", true);
        send(host, "FORCE_START");
        // With every member ready, the host's start is accepted.
        assertTrue(room.isMatchmakingActive());
        // CANCEL_QUEUE takes the room back out of matchmaking.
        send(host, "CANCEL_QUEUE");
        assertFalse(room.isMatchmakingActive());
        // The host leaves so the room does not linger; the last test shows that a host leaving
        // disbands the room.
        send(host, "LEAVE");
    }

    @Test
    void aMemberWhoJoinsAnotherRoomLeavesTheFirstOne() {
        // Joining a second room takes the player out of the first room's member list.
        ServerPlayer firstHost = freshPlayer();
        ServerPlayer secondHost = freshPlayer();
        ServerPlayer guest = freshPlayer();
        send(firstHost, "CREATE", null, "customs", false);
        send(secondHost, "CREATE", null, "customs", false);
        LobbyRoom first = roomOf(firstHost);
        LobbyRoom second = roomOf(secondHost);
        // The guest joins the first room, then JOINs the second without leaving the first.
        send(guest, "JOIN", first.getRoomId(), "", false);

        send(guest, "JOIN", second.getRoomId(), "", false);
        assertEquals(second, roomOf(guest));
        assertNull(first.getPlayer(guest.getUUID()));
        // Only the host remains in the first room.
        assertEquals(1, first.getPlayerCount());

        // Both hosts leave so their rooms do not linger for later tests.
        send(firstHost, "LEAVE");
        send(secondHost, "LEAVE");
    }

    @Test
    void aFullRoomTurnsJoinersAwayTheHostKicksAndTheHostLeavingDisbandsTheRoom() {
        ServerPlayer host = freshPlayer();
        send(host, "CREATE", null, "customs", false);
        LobbyRoom room = roomOf(host);
        // MAX_PLAYERS minus one members, since the host fills the remaining place.
        ServerPlayer[] members = new ServerPlayer[LobbyRoom.MAX_PLAYERS - 1];
        for (int i = 0; i < members.length; i++) {
            members[i] = freshPlayer();
            send(members[i], "JOIN", room.getRoomId(), "", false);
            assertEquals(room, roomOf(members[i]));
        }
        ServerPlayer extra = freshPlayer();
        // One joiner beyond MAX_PLAYERS is turned away.
        send(extra, "JOIN", room.getRoomId(), "", false);
        assertNull(roomOf(extra), "the room is full");

        // KICK from a non-host is ignored, and the kicked member stays.
        send(members[0], "KICK", members[1].getUUID(), "", false);
        assertEquals(room, roomOf(members[1]), "a member cannot kick");
        // The same KICK from the host removes the member from the room and from its member list.
        send(host, "KICK", members[1].getUUID(), "", false);
        assertNull(roomOf(members[1]));
        assertNull(room.getPlayer(members[1].getUUID()));

        // The host leaving removes the room from LobbyManager and frees every remaining member,
        // including those never kicked.
        send(host, "LEAVE");
        assertNull(LobbyManager.getRoom(room.getRoomId()));
        for (ServerPlayer member : members) assertNull(roomOf(member));
    }
}
