/*
 * Tells the client that a requested pickup could not be placed anywhere; the handler sends it when
 * every placement attempt fails. The record has no fields, so the codec writes no bytes and
 * decoding just creates a new instance.
 */
package syvilor.network.pickup;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PickupFailedPacket() implements CustomPacketPayload {

    public static final Type<PickupFailedPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "pickup_failed"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PickupFailedPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {},
            buf -> new PickupFailedPacket()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
