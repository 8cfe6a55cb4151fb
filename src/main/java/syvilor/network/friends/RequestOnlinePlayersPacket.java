/*
 * A server-bound request with no fields; the friend handler answers it with an
 * OnlinePlayersPacket.
 */
package syvilor.network.friends;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * C2S packet requesting the list of online players.
 */
public record RequestOnlinePlayersPacket() implements CustomPacketPayload {

    public static final Type<RequestOnlinePlayersPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "request_online_players"));

    /**
     * The unit codec writes no bytes, and decoding returns this same shared instance every time.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestOnlinePlayersPacket> STREAM_CODEC =
        StreamCodec.unit(new RequestOnlinePlayersPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
