/*
 * Field-less request, under the syvilor:cycle_fire_mode id, to cycle the firing mode of the active
 * weapon. CycleFireModePacketHandler does all the work when it is received.
 */
package syvilor.network.firearm;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CycleFireModePacket() implements CustomPacketPayload {

    public static final Type<CycleFireModePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "cycle_fire_mode")
    );

    /**
     * The encoder writes nothing and the decoder reads nothing, so the packet's arrival alone is
     * the message.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CycleFireModePacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {},
                    buf -> new CycleFireModePacket()
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
