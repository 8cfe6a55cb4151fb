/*
 * Carries energy and hydration as two floats in a custom payload with the id syvilor:sync_vitals,
 * and the single stream codec below encodes and decodes both.
 */
package syvilor.network.vitals;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncVitalsPacket(float energy, float hydration) implements CustomPacketPayload {
    public static final Type<SyncVitalsPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "sync_vitals"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncVitalsPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> {
                        buf.writeFloat(packet.energy());
                        buf.writeFloat(packet.hydration());
                    },
                    buf -> new SyncVitalsPacket(buf.readFloat(), buf.readFloat())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
