/*
 * Carries the client's chosen leaderboard tab to the server as a single integer. handleRequest
 * resolves it through LeaderboardMetric.byOrdinal and answers with a SyncLeaderboardPacket.
 */
package syvilor.network.leaderboard;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client to Server. Asks for a fresh copy of one leaderboard tab. Metric is an ordinal. */
public record RequestLeaderboardPacket(int metric) implements CustomPacketPayload {

    public static final Type<RequestLeaderboardPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "request_leaderboard"));

    /**
     * The value is written as one VarInt, so small ordinals cost a single byte, and the reader
     * must take exactly that one VarInt back.
     */
    public static final StreamCodec<FriendlyByteBuf, RequestLeaderboardPacket> STREAM_CODEC =
            StreamCodec.of((buf, p) -> buf.writeVarInt(p.metric()),
                    buf -> new RequestLeaderboardPacket(buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
