/*
 * Tells the server whether the player began or stopped holding breath, as one boolean. The codec
 * writes and reads that boolean inline, and type() returns the registered key that binds the
 * payload to this codec.
 */
package syvilor.network.firearm;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client-to-server: player started or stopped holding breath.
 */
public record SetHoldBreathPacket(boolean holding) implements CustomPacketPayload {
    public static final Type<SetHoldBreathPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "set_hold_breath"));

    /**
     * true means holding started and false means it stopped; no other state is carried.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetHoldBreathPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeBoolean(p.holding),
                    buf -> new SetHoldBreathPacket(buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
