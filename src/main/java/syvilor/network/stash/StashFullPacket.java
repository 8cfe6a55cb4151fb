/*
 * Defines a payload holding one short context string. Named constants cover the trade and flea
 * flows, and a send helper delivers the payload to a single player through PacketDistributor.
 */
package syvilor.network.stash;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-to-client notice that the stash was full; the context string names
 * the flow that hit it.
 */
public record StashFullPacket(String context) implements CustomPacketPayload {
    /**
     * These are the known context values, but the codec accepts any string within its length cap,
     * so a receiver can also get other values.
     */
    public static final String CONTEXT_TRADE_BUY = "trade_buy";
    public static final String CONTEXT_TRADE_PAYOUT = "trade_payout";
    public static final String CONTEXT_FLEA_BUY = "flea_buy";
    public static final String CONTEXT_FLEA_RETURN = "flea_return";
    public static final String CONTEXT_FLEA_BALANCE = "flea_balance";

    public static final Type<StashFullPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "stash_full"));

    public static final StreamCodec<FriendlyByteBuf, StashFullPacket> STREAM_CODEC = StreamCodec.of(
            StashFullPacket::encode, StashFullPacket::decode);

    private static void encode(FriendlyByteBuf buf, StashFullPacket pkt) {
        // The 32-character cap must match readUtf(32) in decode; the longest constants here are 12
        // characters, and a context longer than 32 makes encoding throw.
        buf.writeUtf(pkt.context, 32);
    }

    private static StashFullPacket decode(FriendlyByteBuf buf) {
        return new StashFullPacket(buf.readUtf(32));
    }

    public static void send(ServerPlayer player, String context) {
        PacketDistributor.sendToPlayer(player, new StashFullPacket(context));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
