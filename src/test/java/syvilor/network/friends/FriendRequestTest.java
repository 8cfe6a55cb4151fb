/*
 * Drives the friend system through its two payloads: AddFriendPacket sends a request by player
 * name, and FriendActionPacket accepts, declines or removes by UUID. After each send the
 * FriendData attachment of both players is checked, since every change must show on both sides.
 * Output lines added to TestHost.OUTPUT during a send show which payloads and refusal messages
 * went out. Each test joins fresh players, so friend state never carries over between tests.
 */
package syvilor.network.friends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.TestHost;
import syvilor.attachments.ModAttachments;
import syvilor.friends.FriendData;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;

/** Friends: a request by name, then accepted, declined or removed by the other player, on both sides. */
class FriendRequestTest {

    /**
     * Static counter shared by all tests, so names run FriendPlayer1, FriendPlayer2, ... and never
     * repeat within a run.
     */
    private static final AtomicInteger PLAYERS = new AtomicInteger();

    private static ServerPlayer freshPlayer() {
        return TestHost.join("FriendPlayer" + PLAYERS.incrementAndGet());
    }

    private static FriendData friendsOf(ServerPlayer player) {
        return player.getData(ModAttachments.FRIEND_DATA);
    }

    private static List<String> outputOf(Runnable send) {
        // Only the lines added while send runs are kept: the size is noted before, and the slice
        // from there to the end is taken after.
        int before = TestHost.OUTPUT.size();
        send.run();
        // subList is a view on OUTPUT, so List.copyOf takes a snapshot that later output cannot
        // change.
        return List.copyOf(TestHost.OUTPUT.subList(before, TestHost.OUTPUT.size()));
    }

    private static void befriend(ServerPlayer from, ServerPlayer to) {
        // A request must come before the accept; an accept with no request makes no friend, as the
        // refusal test shows.
        TestHost.sendAs(from, new AddFriendPacket(to.getName().getString()));
        TestHost.sendAs(to, new FriendActionPacket(FriendActionPacket.Action.ACCEPT_REQUEST, from.getUUID()));
    }

    @Test
    void aRequestByNameIsAcceptedAndBothBecomeFriends() {
        ServerPlayer alice = freshPlayer();
        ServerPlayer bob = freshPlayer();

        // The name is padded with spaces and lower-cased, so the handler is expected to trim it
        // and match names without regard to case.
        List<String> sent = outputOf(() ->
                TestHost.sendAs(alice, new AddFriendPacket(" " + bob.getName().getString().toLowerCase() + " ")));
        // A request is stored twice: as outgoing on the sender's data and as incoming on the
        // receiver's.
        assertTrue(friendsOf(alice).hasOutgoingRequest(bob.getUUID()));
        assertTrue(friendsOf(bob).hasIncomingRequest(alice.getUUID()));
        assertTrue(sent.stream().anyMatch(l -> l.startsWith("[payload] syvilor:friend_request_notification ")
                && l.contains(alice.getUUID().toString())), sent.toString());

        sent = outputOf(() -> TestHost.sendAs(bob,
                new FriendActionPacket(FriendActionPacket.Action.ACCEPT_REQUEST, alice.getUUID())));
        // Accepting makes the friendship mutual and removes the pending request from both the
        // outgoing and the incoming list.
        assertEquals(Set.of(bob.getUUID()), friendsOf(alice).getFriends());
        assertEquals(Set.of(alice.getUUID()), friendsOf(bob).getFriends());
        assertTrue(friendsOf(alice).getOutgoingRequests().isEmpty());
        assertTrue(friendsOf(bob).getIncomingRequests().isEmpty());
        assertTrue(sent.stream().anyMatch(l -> l.startsWith("[payload] syvilor:friend_status ")), sent.toString());
    }

    @Test
    void requestsThatCannotStandAreRefusedWithAMessage() {
        ServerPlayer alice = freshPlayer();
        ServerPlayer bob = freshPlayer();
        ServerPlayer carol = freshPlayer();

        // Each refusal is found by a phrase in the output lines: adding yourself, then a name no
        // joined player has.
        assertTrue(outputOf(() -> TestHost.sendAs(alice, new AddFriendPacket(alice.getName().getString())))
                .stream().anyMatch(l -> l.contains("cannot add yourself")));
        assertTrue(outputOf(() -> TestHost.sendAs(alice, new AddFriendPacket("NobodyOnline")))
                .stream().anyMatch(l -> l.contains("not found or is offline")));
        // Neither refusal may leave a pending request behind.
        assertTrue(friendsOf(alice).getOutgoingRequests().isEmpty());

        TestHost.sendAs(alice, new AddFriendPacket(bob.getName().getString()));
        // Sending the same request a second time is refused.
        assertTrue(outputOf(() -> TestHost.sendAs(alice, new AddFriendPacket(bob.getName().getString())))
                .stream().anyMatch(l -> l.contains("already sent")));

        // Accepting a request nobody sent makes no friend.
        TestHost.sendAs(carol, new FriendActionPacket(FriendActionPacket.Action.ACCEPT_REQUEST, alice.getUUID()));
        // Both sides are checked, so a one-sided friendship would also fail.
        assertFalse(friendsOf(carol).isFriend(alice.getUUID()));
        assertFalse(friendsOf(alice).isFriend(carol.getUUID()));

        // Bob accepts Alice's real request, so the next add by Alice hits the "already your
        // friend" refusal.
        TestHost.sendAs(bob, new FriendActionPacket(FriendActionPacket.Action.ACCEPT_REQUEST, alice.getUUID()));
        assertTrue(outputOf(() -> TestHost.sendAs(alice, new AddFriendPacket(bob.getName().getString())))
                .stream().anyMatch(l -> l.contains("already your friend")));
        // The accepted request leaves no incoming entry, even though Alice sent the same request
        // twice.
        assertTrue(friendsOf(bob).getIncomingRequests().isEmpty());
    }

    @Test
    void aDeclinedRequestAndARemovedFriendAreGoneOnBothSides() {
        ServerPlayer alice = freshPlayer();
        ServerPlayer bob = freshPlayer();

        TestHost.sendAs(alice, new AddFriendPacket(bob.getName().getString()));
        // Declining clears the request on both sides and makes no friend.
        TestHost.sendAs(bob, new FriendActionPacket(FriendActionPacket.Action.DECLINE_REQUEST, alice.getUUID()));
        assertFalse(friendsOf(alice).hasOutgoingRequest(bob.getUUID()));
        assertFalse(friendsOf(bob).hasIncomingRequest(alice.getUUID()));
        assertFalse(friendsOf(bob).isFriend(alice.getUUID()));

        befriend(alice, bob);
        assertTrue(friendsOf(alice).isFriend(bob.getUUID()));
        // Removal by either friend ends the friendship for both.
        TestHost.sendAs(bob, new FriendActionPacket(FriendActionPacket.Action.REMOVE_FRIEND, alice.getUUID()));
        assertFalse(friendsOf(alice).isFriend(bob.getUUID()));
        assertFalse(friendsOf(bob).isFriend(alice.getUUID()));
    }
}
