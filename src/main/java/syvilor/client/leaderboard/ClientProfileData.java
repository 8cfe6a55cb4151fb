/*
 * Drives the read-only profile popup in three steps. open records the pending UUID, clears earlier
 * data and asks the server; accept builds the progression from the reply and clears pending; close
 * resets both. isOpen covers both the waiting and the showing states.
 */
package syvilor.client.leaderboard;

import syvilor.network.leaderboard.RequestPlayerProfilePacket;
import syvilor.reputation.ReputationData;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client cache for the read-only progression popup. */
public final class ClientProfileData {
    private ClientProfileData() {}

    public static String name = "";
    public static ReputationData progression;
    /** Who the popup asked about — set before the server reply, cleared on reply or close. */
    public static UUID pending;

    public static void open(UUID player) {
        pending = player;
        // Clearing first keeps the previous player's progression from showing while the reply is
        // pending.
        progression = null;
        name = "";
        PacketDistributor.sendToServer(new RequestPlayerProfilePacket(player));
    }

    public static void accept(String playerName, CompoundTag tag) {
        ReputationData data = new ReputationData();
        // A null tag leaves a default ReputationData, so the popup still opens with empty
        // progression rather than staying stuck on pending.
        if (tag != null) data.loadNBT(tag);
        progression = data;
        name = playerName;
        pending = null;
    }

    public static void close() {
        progression = null;
        pending = null;
        name = "";
    }

    public static boolean isOpen() {
        return progression != null || pending != null;
    }
}
