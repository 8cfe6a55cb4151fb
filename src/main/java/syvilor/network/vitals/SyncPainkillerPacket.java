/*
 * Carries one int tick count as a custom payload with the id syvilor:sync_painkiller. The codec
 * writes it as a single four-byte int and reads it back the same way, so both sides must use this
 * codec.
 */
package syvilor.network.vitals;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncPainkillerPacket(int ticks) implements CustomPacketPayload {
    public static final Type<SyncPainkillerPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "sync_painkiller"));

    /**
     * Encoding and decoding must stay symmetric. One writeInt is matched by one readInt, so any
     * added field must be written and read in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPainkillerPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> buf.writeInt(packet.ticks()),
                    buf -> new SyncPainkillerPacket(buf.readInt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
