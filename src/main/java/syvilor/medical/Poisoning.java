package syvilor.medical;

import syvilor.attachments.ModAttachments;
import syvilor.network.medical.SyncPoisoningPacket;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Active poisoning status, stored as a tick value on the player. {@link #apply} sets it
 * until cleared; every change is synced to the owning client.
 */
public final class Poisoning {
    /** Sentinel for "active until cleared". */
    public static final int UNTIL_TREATED = -1;

    /** Health drained per second while poisoned. */
    public static final float DAMAGE_PER_SECOND = 2.3333333F;

    private Poisoning() {}

    public static void apply(ServerPlayer player) {
        // Any non-zero value counts as active, so this -1 sentinel stays active until clear()
        // writes 0.
        player.setData(ModAttachments.POISONING_TICKS.get(), UNTIL_TREATED);
        // Every change is synced so the client's copy never lags the server.
        sync(player);
    }

    public static void clear(ServerPlayer player) {
        player.setData(ModAttachments.POISONING_TICKS.get(), 0);
        sync(player);
    }

    public static boolean isActive(ServerPlayer player) {
        // This is true for UNTIL_TREATED and for any positive tick count.
        return player.getData(ModAttachments.POISONING_TICKS.get()) != 0;
    }

    public static void sync(ServerPlayer player) {
        // The raw stored value is sent, so the client also receives -1 for "until cleared".
        PacketDistributor.sendToPlayer(player,
                new SyncPoisoningPacket(player.getData(ModAttachments.POISONING_TICKS.get())));
    }
}
