/*
 * A server-to-client message carrying the contusion duration as a tick count.
 */
package syvilor.network.medical;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncContusionPacket(int ticks) implements CustomPacketPayload {

    public static final Type<SyncContusionPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "sync_contusion"));

    public static final StreamCodec<FriendlyByteBuf, SyncContusionPacket> STREAM_CODEC =
            StreamCodec.of(SyncContusionPacket::encode, SyncContusionPacket::decode);

    private static void encode(FriendlyByteBuf buf, SyncContusionPacket packet) {
        // As a VarInt, a count from 0 to 127 takes one byte, for example 100 ticks. Larger counts
        // take up to five bytes, and a negative value always takes five.
        buf.writeVarInt(packet.ticks);
    }

    private static SyncContusionPacket decode(FriendlyByteBuf buf) {
        // Reads back the VarInt written by encode.
        return new SyncContusionPacket(buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
