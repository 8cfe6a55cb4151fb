/*
 * Runs the server side of a friend system: client packets and login/logout events arrive here,
 * change each player's FriendData attachment, and push the results back as packets and chat
 * messages. Each incoming packet handler defers its work with enqueueWork, resolves the sending
 * ServerPlayer, then hands off to a private request-flow method. That method updates the sender's
 * data and, only when the other player is online, that player's data too. After each change
 * syncFriendData resends the complete friend, incoming and outgoing lists rather than a change
 * set, and status packets take their value from getFriendStatus.
 */
package syvilor.network.friends;

import syvilor.attachments.ModAttachments;
import syvilor.event.RaidGameplayEvents;
import syvilor.friends.FriendData;
import syvilor.lobby.LobbyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side handler for all friend-related packets.
 * Manages friend request flow, list syncing, and status notifications.
 */
@EventBusSubscriber(modid = "syvilor")
public class FriendPacketHandler {

    // ── Incoming ────────────────────────────────────────────────

    /** Handle friend actions: accept, decline, cancel, remove */
    public static void handle(FriendActionPacket packet, IPayloadContext context) {
        // The lambda runs later on the server's main thread, so all FriendData reads and writes
        // happen there rather than on the network thread.
        context.enqueueWork(() -> {
            // The pattern test fails for a null or non-server player, so such a packet is dropped
            // with no reply.
            if (!(context.player() instanceof ServerPlayer player)) return;
            FriendData data = player.getData(ModAttachments.FRIEND_DATA.get());
            UUID target = packet.targetUuid();

            // The target UUID comes straight from the packet; each branch re-checks the sender's
            // own lists before changing anything, so a UUID absent from the relevant list only
            // produces a chat message.
            switch (packet.action()) {
                case ACCEPT_REQUEST -> handleAcceptRequest(player, data, target);
                case DECLINE_REQUEST -> handleDeclineRequest(player, data, target);
                case CANCEL_REQUEST -> handleCancelRequest(player, data, target);
                case REMOVE_FRIEND -> handleRemoveFriend(player, data, target);
                // Reached for any action constant other than the four handled above.
                default -> player.sendSystemMessage(Component.literal("§eInvalid action."));
            }
        });
    }

    /** Handle request for list of online players */
    public static void handleRequestOnlinePlayers(RequestOnlinePlayersPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            MinecraftServer server = player.server;
            FriendData data = player.getData(ModAttachments.FRIEND_DATA.get());
            List<OnlinePlayersPacket.OnlinePlayerEntry> entries = new ArrayList<>();
            // Iterates the server's current player list, so the reply is a snapshot at request
            // time with friends included and only the requester filtered out.
            for (ServerPlayer online : server.getPlayerList().getPlayers()) {
                // Exclude self
                if (online.getUUID().equals(player.getUUID())) continue;
                // Show all other online players, friends included
                entries.add(new OnlinePlayersPacket.OnlinePlayerEntry(online.getUUID(), online.getName().getString()));
            }
            // The reply goes only to the requesting player.
            PacketDistributor.sendToPlayer(player, new OnlinePlayersPacket(entries));
        });
    }

    /** Handle sending a friend request from the add-by-name input */
    public static void handleAddFriend(AddFriendPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // Trimming first means " Steve " matches a player named Steve, while an all-space name
            // returns with no message at all.
            String name = packet.playerName().trim();
            if (name.isEmpty()) return;

            FriendData data = player.getData(ModAttachments.FRIEND_DATA.get());
            MinecraftServer server = player.server;

            // Look up the target player
            ServerPlayer targetPlayer = null;
            // Names compare case-insensitively and the first match wins, so typing "steve" finds
            // "Steve"; offline players cannot be found because only online players are searched.
            for (ServerPlayer online : server.getPlayerList().getPlayers()) {
                if (online.getName().getString().equalsIgnoreCase(name)) {
                    targetPlayer = online;
                    break;
                }
            }

            if (targetPlayer == null) {
                player.sendSystemMessage(Component.literal("§cPlayer '§e" + name + "§c' not found or is offline."));
                return;
            }

            UUID target = targetPlayer.getUUID();
            // The found UUID goes through the same checks as any send, so typing one's own name
            // ends in the "cannot add yourself" message.
            handleSendRequest(player, data, target);
        });
    }

    // ── Request Flow Logic ──────────────────────────────────────

    private static void handleSendRequest(ServerPlayer player, FriendData data, UUID target) {
        // Checks run in the order friend, already requested, self, online; the first that fails
        // sends its message and no data is changed.
        if (data.isFriend(target)) {
            player.sendSystemMessage(Component.literal("§eThis player is already your friend."));
            return;
        }
        if (data.hasOutgoingRequest(target)) {
            player.sendSystemMessage(Component.literal("§eYou already sent a friend request to this player."));
            return;
        }
        if (target.equals(player.getUUID())) {
            player.sendSystemMessage(Component.literal("§eYou cannot add yourself as a friend."));
            return;
        }

        // Verify target is online
        MinecraftServer server = player.server;
        // Null for a UUID not currently logged in, which aborts before either side's data is
        // touched.
        ServerPlayer targetPlayer = server.getPlayerList().getPlayer(target);
        if (targetPlayer == null) {
            player.sendSystemMessage(Component.literal("§cPlayer not found or is offline."));
            return;
        }

        // Add outgoing request for sender
        data.addOutgoingRequest(target);
        // The sender is synced before the target's data changes; each sync sends only that one
        // player's own lists.
        syncFriendData(player);

        // Add incoming request for target
        FriendData targetData = targetPlayer.getData(ModAttachments.FRIEND_DATA.get());
        // The request is stored on both sides, outgoing on the sender and incoming on the target,
        // which accept, decline and cancel later check.
        targetData.addIncomingRequest(player.getUUID());
        syncFriendData(targetPlayer);

        // Notify target + send notification packet
        targetPlayer.sendSystemMessage(Component.literal("§e" + player.getName().getString() + " §bsent you a friend request!"));
        // The packet is separate from the chat line and carries the sender's UUID and name for the
        // client.
        PacketDistributor.sendToPlayer(targetPlayer, new FriendRequestNotificationPacket(
            player.getUUID(), player.getName().getString()));

        player.sendSystemMessage(Component.literal("§aFriend request sent to §e" + targetPlayer.getName().getString()));
    }

    private static void handleAcceptRequest(ServerPlayer player, FriendData data, UUID target) {
        // Only the accepter's incoming list is checked, so accepting still works when the
        // requester has logged off.
        if (!data.hasIncomingRequest(target)) {
            player.sendSystemMessage(Component.literal("§eNo incoming friend request from this player."));
            return;
        }

        MinecraftServer server = player.server;
        // May be null; the accepter's side is updated regardless, and the requester's lists are
        // touched only when this lookup finds them online.
        ServerPlayer targetPlayer = server.getPlayerList().getPlayer(target);

        // Remove from incoming for self, add to friends
        data.removeIncomingRequest(target);
        // The incoming entry is removed and the friendship added before syncing, so the single
        // sync carries both changes.
        data.addFriend(target);
        syncFriendData(player);

        // If target is online, update their side too
        if (targetPlayer != null) {
            FriendData targetData = targetPlayer.getData(ModAttachments.FRIEND_DATA.get());
            targetData.removeOutgoingRequest(player.getUUID());
            targetData.addFriend(player.getUUID());
            syncFriendData(targetPlayer);

            targetPlayer.sendSystemMessage(Component.literal("§e" + player.getName().getString() + " §aaccepted your friend request!"));
            // Sends the accepter's live status to the requester with the toast flag set.
            PacketDistributor.sendToPlayer(targetPlayer, new FriendStatusPacket(
                player.getUUID(), player.getName().getString(), getFriendStatus(player), true));
        }

        // With the requester offline the message falls back to "unknown", since no name is looked
        // up from the UUID alone.
        player.sendSystemMessage(Component.literal("§aYou are now friends with §e" + (targetPlayer != null ? targetPlayer.getName().getString() : "unknown")));
        
        // Send status of target to accepter
        if (targetPlayer != null) {
            // Mirrors the earlier status packet in the other direction so both sides receive each
            // other's status; skipped when the requester is offline.
            PacketDistributor.sendToPlayer(player, new FriendStatusPacket(
                target, targetPlayer.getName().getString(), getFriendStatus(targetPlayer), true));
        }
    }

    private static void handleDeclineRequest(ServerPlayer player, FriendData data, UUID target) {
        if (!data.hasIncomingRequest(target)) {
            player.sendSystemMessage(Component.literal("§eNo incoming friend request from this player."));
            return;
        }

        // Only the decliner's incoming entry is required; the sender's outgoing entry is removed
        // only if the sender is online.
        data.removeIncomingRequest(target);
        syncFriendData(player);

        // Remove from sender's outgoing list if they're online
        MinecraftServer server = player.server;
        ServerPlayer targetPlayer = server.getPlayerList().getPlayer(target);
        if (targetPlayer != null) {
            FriendData targetData = targetPlayer.getData(ModAttachments.FRIEND_DATA.get());
            targetData.removeOutgoingRequest(player.getUUID());
            syncFriendData(targetPlayer);
            targetPlayer.sendSystemMessage(Component.literal("§e" + player.getName().getString() + " §cdeclined your friend request."));
        }

        player.sendSystemMessage(Component.literal("§cFriend request declined."));
    }

    /**
     * The inverse of decline: the canceller must hold the outgoing entry, and the target's
     * incoming entry is removed only when the target is online.
     */
    private static void handleCancelRequest(ServerPlayer player, FriendData data, UUID target) {
        if (!data.hasOutgoingRequest(target)) {
            player.sendSystemMessage(Component.literal("§eYou have no outgoing friend request to this player."));
            return;
        }

        data.removeOutgoingRequest(target);
        syncFriendData(player);

        // Remove from target's incoming list if they're online
        MinecraftServer server = player.server;
        ServerPlayer targetPlayer = server.getPlayerList().getPlayer(target);
        if (targetPlayer != null) {
            FriendData targetData = targetPlayer.getData(ModAttachments.FRIEND_DATA.get());
            targetData.removeIncomingRequest(player.getUUID());
            syncFriendData(targetPlayer);
            targetPlayer.sendSystemMessage(Component.literal("§e" + player.getName().getString() + " §ccancelled their friend request."));
        }

        player.sendSystemMessage(Component.literal("§cFriend request cancelled."));
    }

    /**
     * The friendship is removed from the remover's list unconditionally and from the other
     * player's list only when that player is online.
     */
    private static void handleRemoveFriend(ServerPlayer player, FriendData data, UUID target) {
        if (!data.isFriend(target)) {
            player.sendSystemMessage(Component.literal("§eThis player is not your friend."));
            return;
        }

        data.removeFriend(target);
        syncFriendData(player);

        MinecraftServer server = player.server;
        ServerPlayer targetPlayer = server.getPlayerList().getPlayer(target);
        if (targetPlayer != null) {
            FriendData targetData = targetPlayer.getData(ModAttachments.FRIEND_DATA.get());
            targetData.removeFriend(player.getUUID());
            syncFriendData(targetPlayer);
            targetPlayer.sendSystemMessage(Component.literal("§e" + player.getName().getString() + " §cremoved you from their friends."));
        }

        player.sendSystemMessage(Component.literal("§cFriend removed."));
    }

    // ── Sync Helper ─────────────────────────────────────────────

    /** Sync a player's full friend data to their client */
    public static void syncFriendData(ServerPlayer player) {
        // Reads the attachment afresh, so callers may pass any online player, not only one whose
        // data they just changed.
        FriendData data = player.getData(ModAttachments.FRIEND_DATA.get());
        // List.copyOf builds unmodifiable lists for the packet, so later edits to FriendData do
        // not alter a packet already built.
        PacketDistributor.sendToPlayer(player, new FriendListSyncPacket(
            List.copyOf(data.getFriends()),
            List.copyOf(data.getIncomingRequests()),
            List.copyOf(data.getOutgoingRequests())
        ));
    }

    // ── Status ────────────────────────────────────────────────

    /** Determine current friend status for a player */
    private static FriendStatus getFriendStatus(ServerPlayer player) {
        // Raid takes precedence over lobby: a player in a raid dimension who also has a lobby room
        // id reports IN_RAID; ONLINE applies when neither holds.
        if (RaidGameplayEvents.isRaidDimension(player.level())) {
            return FriendStatus.IN_RAID;
        }
        if (LobbyManager.getPlayerRoomId(player.getUUID()) != null) {
            return FriendStatus.IN_LOBBY;
        }
        return FriendStatus.ONLINE;
    }

    // ── Online/Offline Notifications ────────────────────────────

    /** Notify all friends of a player's login/logout */
    public static void notifyFriends(ServerPlayer player, boolean online) {
        FriendData data = player.getData(ModAttachments.FRIEND_DATA.get());
        String playerName = player.getName().getString();
        // On logout the status is fixed to OFFLINE and the player's level and lobby state are not
        // consulted.
        FriendStatus status = online ? getFriendStatus(player) : FriendStatus.OFFLINE;

        // Only friends currently online receive a packet; the rest receive statuses from
        // syncFriendStatusesToPlayer when they next log in.
        for (UUID friendUuid : data.getFriends()) {
            ServerPlayer friendPlayer = player.server.getPlayerList().getPlayer(friendUuid);
            if (friendPlayer != null) {
                PacketDistributor.sendToPlayer(friendPlayer,
                    new FriendStatusPacket(player.getUUID(), playerName, status, true));
            }
        }
    }

    /** Sync all online friend statuses to the specific player (on login) */
    private static void syncFriendStatusesToPlayer(ServerPlayer player) {
        FriendData data = player.getData(ModAttachments.FRIEND_DATA.get());
        for (UUID friendUuid : data.getFriends()) {
            ServerPlayer friend = player.server.getPlayerList().getPlayer(friendUuid);
            if (friend != null) {
                // showToast is false here, unlike notifyFriends, so this login catch-up of
                // already-online friends is sent without the toast flag.
                PacketDistributor.sendToPlayer(player, new FriendStatusPacket(
                    friendUuid, friend.getName().getString(), getFriendStatus(friend), false));
            }
        }
    }

    // ── Login/Logout Events ─────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Order: the full lists first, then each online friend's status to this player, then
            // this player's status to those friends.
            syncFriendData(player);
            syncFriendStatusesToPlayer(player);
            notifyFriends(player, true);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Logout only notifies friends; FriendData itself is left unchanged.
            notifyFriends(player, false);
        }
    }
}
