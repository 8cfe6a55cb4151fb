/*
 * A data-less signal payload. The unit codec writes no bytes, and decode yields the single
 * instance given to unit, so the receiver recognises it only by its show_ended_raid type id.
 */
package syvilor.network.raid;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ShowEndedRaidPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ShowEndedRaidPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "show_ended_raid"));

    public static final StreamCodec<FriendlyByteBuf, ShowEndedRaidPayload> STREAM_CODEC =
            StreamCodec.unit(new ShowEndedRaidPayload());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
