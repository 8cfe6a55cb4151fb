/*
 * Reads and writes a player's ruble balance, which is stored as an int in the RUBLES data
 * attachment on the server player.
 */
package syvilor.money;

import syvilor.attachments.ModAttachments;

import net.minecraft.server.level.ServerPlayer;

public class PlayerMoney {

    public static int getRubles(ServerPlayer player) {
        return player.getData(ModAttachments.RUBLES.get());
    }

    public static void setRubles(ServerPlayer player, int amount) {
        player.setData(ModAttachments.RUBLES.get(), amount);
    }

    public static void addRubles(ServerPlayer player, int amount) {
        setRubles(player, getRubles(player) + amount);
    }

    /**
     * Returns false and leaves the balance unchanged when it is below amount. Removing exactly the
     * balance leaves 0.
     */
    public static boolean removeRubles(ServerPlayer player, int amount) {
        int current = getRubles(player);
        if (current < amount) return false;
        setRubles(player, current - amount);
        return true;
    }
}
