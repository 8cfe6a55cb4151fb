/*
 * Tells the server whether the player is aiming down sights, as one boolean. The codec writes and
 * reads that boolean inline, and type() returns the registered key that binds the payload to this
 * codec.
 */
package syvilor.network.firearm;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client -> server: player started or stopped ADS (aiming).
 */
public record SetAimingPacket(boolean aiming) implements CustomPacketPayload {
    public static final Type<SetAimingPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "set_aiming"));

    /**
     * true means aiming started and false means it stopped, so one byte is the whole payload.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetAimingPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeBoolean(p.aiming),
                    buf -> new SetAimingPacket(buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
