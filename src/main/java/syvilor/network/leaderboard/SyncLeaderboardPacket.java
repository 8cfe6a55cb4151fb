/*
 * Carries one ranked leaderboard tab from server to client. The server builds it with of, which
 * copies each LeaderboardData.Entry into a Row in the order given, so the ranking produced by
 * LeaderboardData.ranked survives as list order. encode and decode follow the same fixed field
 * order: the metric first, then a counted list of rows. Each row holds a UUID, a name of at most
 * 32 characters and nine VarInts.
 */
package syvilor.network.leaderboard;

import syvilor.leaderboard.LeaderboardData;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server to Client. One leaderboard tab. Every row carries all of a player's stats, and the rows
 * arrive already ranked for the requested metric.
 */
public record SyncLeaderboardPacket(int metric, List<Row> rows) implements CustomPacketPayload {

    public static final Type<SyncLeaderboardPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "sync_leaderboard"));

    public static final StreamCodec<FriendlyByteBuf, SyncLeaderboardPacket> STREAM_CODEC =
            StreamCodec.of(SyncLeaderboardPacket::encode, SyncLeaderboardPacket::decode);

    /** One row, what the table UI renders. */
    public record Row(UUID uuid, String name, int level, int totalXp, int kills,
                      int killsPmc, int killsScav, int raids, int survived, int deaths, int playTimeSeconds) {

        /**
         * When deaths are zero or negative, the kill count itself is returned. For example, 7
         * kills and 0 deaths give 7.0, while 7 kills and 2 deaths give 3.5.
         */
        public float killDeath() {
            return deaths <= 0 ? kills : (float) kills / deaths;
        }
    }

    public static SyncLeaderboardPacket of(int metric, List<LeaderboardData.Entry> entries) {
        return new SyncLeaderboardPacket(metric, entries.stream()
                .map(e -> new Row(e.uuid(), e.name(), e.level(), e.totalXp(), e.kills(), e.killsPmc(),
                        e.killsScav(), e.raids(), e.survived(), e.deaths(), e.playTimeSeconds()))
                .toList());
    }

    private static void encode(FriendlyByteBuf buf, SyncLeaderboardPacket packet) {
        buf.writeVarInt(packet.metric);
        // writeCollection writes the row count ahead of the rows, and decode reads that count back
        // through readList.
        buf.writeCollection(packet.rows, (b, row) -> {
            b.writeUUID(row.uuid());
            // The 32-character cap must match readUtf(32) in decode, and a longer name fails to
            // encode.
            b.writeUtf(row.name(), 32);
            b.writeVarInt(row.level());
            b.writeVarInt(row.totalXp());
            b.writeVarInt(row.kills());
            b.writeVarInt(row.killsPmc());
            b.writeVarInt(row.killsScav());
            b.writeVarInt(row.raids());
            b.writeVarInt(row.survived());
            b.writeVarInt(row.deaths());
            b.writeVarInt(row.playTimeSeconds());
        });
    }

    private static SyncLeaderboardPacket decode(FriendlyByteBuf buf) {
        int metric = buf.readVarInt();
        // Java evaluates constructor arguments left to right, so these reads consume the fields in
        // the order encode wrote them. Reordering either side shifts every later field.
        List<Row> rows = buf.readList(b -> new Row(
                b.readUUID(), b.readUtf(32), b.readVarInt(), b.readVarInt(), b.readVarInt(),
                b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readVarInt(),
                b.readVarInt()));
        return new SyncLeaderboardPacket(metric, rows);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
