/*
 * Static helper with no instances that answers a redeem request by sending one fixed system chat
 * message to the requesting player; the leading § code sets the colour of that message.
 */
package syvilor.api;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in for the redeem-code web service, which decides what a code is worth. That service can't
 * be reached from here, so no code is ever accepted: the player is told so.
 */
public final class RedeemApi {

    private RedeemApi() {}

    /** Reports the outcome for this code to the player. */
    public static void send(ServerPlayer player, String code) {
        player.sendSystemMessage(Component.literal("§cRedeem codes are not available on this server."));
    }
}
