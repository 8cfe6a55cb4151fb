/*
 * A data-less signal that ExitRaidPayloadHandler.handle treats as a request to abandon the current
 * raid. The unit codec writes no bytes, and decode yields the single instance passed to unit, so
 * the exit_raid type id alone identifies the message.
 */
package syvilor.network.raid;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ExitRaidPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ExitRaidPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "exit_raid"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ExitRaidPayload> STREAM_CODEC =
            StreamCodec.unit(new ExitRaidPayload());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
