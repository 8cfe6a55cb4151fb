/*
 * A data-less signal payload. The unit codec writes no bytes, and decode yields the single
 * instance given to unit, so the receiver recognises it only by its show_rejoin_overlay type id.
 */
package syvilor.network.raid;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ShowRejoinOverlayPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ShowRejoinOverlayPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "show_rejoin_overlay"));

    public static final StreamCodec<FriendlyByteBuf, ShowRejoinOverlayPayload> STREAM_CODEC =
            StreamCodec.unit(new ShowRejoinOverlayPayload());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
