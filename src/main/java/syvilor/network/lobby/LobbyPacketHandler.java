/*
 * Runs lobby action packets on the server: each request is queued onto the main thread, ignored
 * unless it comes from a server player, and routed by its action string to LobbyManager. Invites
 * get extra handling: the target is validated, a lobby is created for the inviter if needed, both
 * players get chat messages, and the target receives a LobbyInvitePayload with the inviter's room
 * and map.
 */
package syvilor.network.lobby;

import syvilor.event.RaidGameplayEvents;
import syvilor.lobby.LobbyManager;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class LobbyPacketHandler {

    public static void handle(LobbyActionPacket packet, IPayloadContext context) {
        // enqueueWork defers the body from the network thread to the main game thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // An action string that matches no case is silently ignored.
            switch (packet.action()) {
                case "CREATE" -> {
                    // CREATE does nothing for a player who is already in a room.
                    if (LobbyManager.getPlayerRoomId(player.getUUID()) == null)
                        LobbyManager.createRoom(player, packet.mapName());
                }
                case "JOIN" -> {
                    if (packet.targetRoomId() != null) LobbyManager.joinRoom(player, packet.targetRoomId());
                }
                case "LEAVE" -> LobbyManager.leaveRoom(player);
                case "READY" -> LobbyManager.setReady(player, packet.ready());
                case "SELECT_MAP" -> LobbyManager.selectMap(player, packet.mapName());
                case "FORCE_START" -> LobbyManager.forceStartCountdown(player);
                case "CANCEL" -> LobbyManager.cancelCountdown(player);
                // For INVITE and KICK, the targetRoomId field carries a player UUID, not a room
                // id.
                case "INVITE" -> handleInvite(player, packet.targetRoomId());
                case "KICK" -> LobbyManager.kickPlayer(player, packet.targetRoomId());
                case "CANCEL_QUEUE" -> LobbyManager.cancelQueue(player);
            }
        });
    }

    private static void handleInvite(ServerPlayer inviter, UUID targetUuid) {
        if (targetUuid == null) return;

        ServerPlayer target = inviter.server.getPlayerList().getPlayer(targetUuid);

        if (target == null) {
            inviter.sendSystemMessage(Component.literal("§cPlayer not found or offline."));
            return;
        }

        // A target already in any lobby is refused before the raid-dimension check runs.
        if (LobbyManager.getPlayerRoomId(targetUuid) != null) {
            inviter.sendSystemMessage(Component.literal("§ePlayer is already in a lobby."));
            return;
        }

        if (RaidGameplayEvents.isRaidDimension(target.level())) {
            inviter.sendSystemMessage(Component.literal("§c" + target.getName().getString() + " is currently in a raid and cannot be invited."));
            return;
        }

        UUID inviterRoomId = LobbyManager.getPlayerRoomId(inviter.getUUID());
        if (inviterRoomId == null) {
            // An inviter with no room gets one with a null map, and its id is looked up again, so
            // the messages and the payload use the new room.
            LobbyManager.createRoom(inviter, null);
            inviterRoomId = LobbyManager.getPlayerRoomId(inviter.getUUID());
        }

        inviter.sendSystemMessage(Component.literal("§aInvitation sent to §e" + target.getName().getString()));
        target.sendSystemMessage(Component.literal("§e" + inviter.getName().getString() + " §ainvited you to their raid lobby!"));
        target.sendSystemMessage(Component.literal("§7Check your screen to Accept or Decline."));

        // If the room cannot be found, the invite carries the fixed map name "Skadowsky" instead.
        String mapName = LobbyManager.getRoom(inviterRoomId) != null
                ? LobbyManager.getRoom(inviterRoomId).getSelectedMap()
                : "Skadowsky";
        PacketDistributor.sendToPlayer(target, new LobbyInvitePayload(inviter.getName().getString(), inviterRoomId, mapName));
    }
}
