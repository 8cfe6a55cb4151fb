/*
 * Defines a payload holding one StanceType, which the codec sends with writeEnum and rebuilds with
 * readEnum.
 */
package syvilor.network.stance;

import syvilor.stance.StanceType;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → server: player has selected a new {@link StanceType}.
 */
public record ChangeStancePacket(StanceType stance) implements CustomPacketPayload {
    public static final Type<ChangeStancePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "change_stance"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ChangeStancePacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeEnum(pkt.stance()),
                    buf -> new ChangeStancePacket(buf.readEnum(StanceType.class))
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
