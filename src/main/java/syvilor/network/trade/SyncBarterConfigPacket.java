/*
 * Carries a barter configuration as one JSON string under the syvilor:sync_barter_config payload
 * id.
 */
package syvilor.network.trade;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncBarterConfigPacket(String json) implements CustomPacketPayload {

    public static final Type<SyncBarterConfigPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "sync_barter_config"));

    /**
     * writeUtf and readUtf are called without a length, so the buffer's default string cap
     * applies, unlike the byte-array encoding in SyncTraderOverridesPacket.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncBarterConfigPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeUtf(p.json()),
                    buf -> new SyncBarterConfigPacket(buf.readUtf())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
