/*
 * Defines a two-float payload whose codec writes stamina, then max, and reads them back in that
 * same order.
 */
package syvilor.network.stamina;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server -> client sync of the player's stamina pool and its maximum.
 */
public record SyncStaminaPacket(float stamina, float max) implements CustomPacketPayload {
    public static final Type<SyncStaminaPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "sync_stamina"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncStaminaPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeFloat(pkt.stamina());
                buf.writeFloat(pkt.max());
            },
            buf -> new SyncStaminaPacket(buf.readFloat(), buf.readFloat())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
