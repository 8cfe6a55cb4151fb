package syvilor.medical;

import syvilor.attachments.ModAttachments;
import syvilor.network.medical.SyncContusionPacket;
import syvilor.network.reputation.SyncPlayerStatsPayload;
import syvilor.reputation.ReputationData;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Concussion timer per player. Grenade concussions last
 * {@link #GRENADE_MIN_TICKS}..{@link #GRENADE_MAX_TICKS} ticks; a helmet ricochet gives
 * {@link #HELMET_RICOCHET_TICKS} ticks. The timer is synced to the client.
 */
public final class Contusion {

    public static final int GRENADE_MIN_TICKS = 100;
    public static final int GRENADE_MAX_TICKS = 260;
    public static final int HELMET_RICOCHET_TICKS = 180;

    private Contusion() {}

    /**
     * Sets {@code player}'s contusion timer to the larger of its current value and
     * {@code ticks}, then syncs it. No-op when {@code ticks} is not positive.
     */
    public static void apply(ServerPlayer player, int ticks) {
        if (ticks <= 0) return;
        var holder = ModAttachments.CONTUSION_TICKS.get();
        int current = player.getData(holder);
        // A second hit refreshes the timer to the larger value rather than stacking.
        int next = Math.max(current, ticks);
        // Checked against the value before the write, so a refresh never counts as a new
        // concussion.
        if (current <= 0) {
            // Count the concussion stat only when a new concussion starts.
            var d = player.getData(ModAttachments.REPUTATION.get());
            // Players without reputation data still get the timer, just not the stat.
            if (d != null) {
                d.addStat("concussions", 1L);
                SyncPlayerStatsPayload.send(player);
            }
        }
        // Written and sent even when next equals current, so a shorter hit resends the unchanged
        // timer.
        player.setData(holder, next);
        PacketDistributor.sendToPlayer(player, new SyncContusionPacket(next));
    }

    /** Sends the current contusion timer to the player's client. */
    public static void sync(ServerPlayer player) {
        // Sends the stored value as is, including 0.
        PacketDistributor.sendToPlayer(player,
                new SyncContusionPacket(player.getData(ModAttachments.CONTUSION_TICKS.get())));
    }
}
