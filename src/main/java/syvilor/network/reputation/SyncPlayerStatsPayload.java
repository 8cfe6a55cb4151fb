/*
 * Sends a player's name-keyed stat counters to the client. send copies the live stats view into an
 * ordered map, encode writes an entry count followed by key/value pairs, and decode rebuilds the
 * map in the same order. Both sides apply the same entry cap and the same 64-character key limit.
 */
package syvilor.network.reputation;

import syvilor.attachments.ModAttachments;
import syvilor.reputation.ReputationData;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Syncs the name-keyed {@link syvilor.reputation.ReputationData} stats
 * map to the client, capped at {@code MAX_ENTRIES} entries.
 */
public record SyncPlayerStatsPayload(Map<String, Long> stats) implements CustomPacketPayload {

    public static final Type<SyncPlayerStatsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_player_stats")
    );

    /**
     * On encode, 300 stats yield a count of 256, and the last 44 entries in iteration order are
     * not sent.
     */
    private static final int MAX_ENTRIES = 256;

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPlayerStatsPayload> STREAM_CODEC = StreamCodec.of(
            SyncPlayerStatsPayload::encode,
            SyncPlayerStatsPayload::decode
    );

    private static void encode(RegistryFriendlyByteBuf buf, SyncPlayerStatsPayload payload) {
        int count = Math.min(MAX_ENTRIES, payload.stats.size());
        buf.writeVarInt(count);
        // The loop stops after count entries, so the pairs written always match the count written
        // before them.
        int written = 0;
        for (Map.Entry<String, Long> entry : payload.stats.entrySet()) {
            if (written++ >= count) break;
            // Keys longer than 64 characters make the write fail; the read uses the same limit.
            buf.writeUtf(entry.getKey(), 64);
            buf.writeLong(entry.getValue());
        }
    }

    private static SyncPlayerStatsPayload decode(RegistryFriendlyByteBuf buf) {
        // Clamping the incoming count bounds how many pairs are read, whatever count was sent.
        int count = Math.min(MAX_ENTRIES, buf.readVarInt());
        // A LinkedHashMap keeps the wire order; a repeated key keeps only its last value.
        Map<String, Long> stats = new LinkedHashMap<>();
        for (int i = 0; i < count; i++) {
            stats.put(buf.readUtf(64), buf.readLong());
        }
        return new SyncPlayerStatsPayload(stats);
    }

    public static void send(ServerPlayer player) {
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        if (rep == null) return;
        // Sends a copy, so later changes to the player's stats do not alter the queued payload.
        PacketDistributor.sendToPlayer(player, new SyncPlayerStatsPayload(new LinkedHashMap<>(rep.statsView())));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
