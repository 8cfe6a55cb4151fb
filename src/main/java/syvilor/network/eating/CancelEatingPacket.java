/*
 * Defines a field-free network payload, registered as syvilor:cancel_eating, whose arrival alone
 * is the message.
 */
package syvilor.network.eating;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CancelEatingPacket() implements CustomPacketPayload {

    public static final Type<CancelEatingPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "cancel_eating"));
    /**
     * Writes zero bytes and builds a new empty record on read, so decoding never depends on any
     * content in the buffer.
     */
    public static final StreamCodec<FriendlyByteBuf, CancelEatingPacket> STREAM_CODEC = StreamCodec.of((buf, p) -> {}, buf -> new CancelEatingPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
