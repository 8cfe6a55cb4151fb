/*
 * A server-to-client message carrying the poisoning duration as a tick count.
 */
package syvilor.network.medical;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncPoisoningPacket(int ticks) implements CustomPacketPayload {

    public static final Type<SyncPoisoningPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "sync_poisoning"));

    public static final StreamCodec<FriendlyByteBuf, SyncPoisoningPacket> STREAM_CODEC =
            StreamCodec.of(SyncPoisoningPacket::encode, SyncPoisoningPacket::decode);

    private static void encode(FriendlyByteBuf buf, SyncPoisoningPacket p) {
        // As a VarInt, a small count such as 60 takes one byte. Larger counts take up to five
        // bytes, and a negative value always takes five.
        buf.writeVarInt(p.ticks());
    }

    private static SyncPoisoningPacket decode(FriendlyByteBuf buf) {
        // Reads back the single VarInt written by encode.
        return new SyncPoisoningPacket(buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
