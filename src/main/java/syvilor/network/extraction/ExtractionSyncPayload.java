/*
 * Network payload carrying one float count of seconds left under the syvilor:extraction_sync id. A
 * composite codec encodes it as a four-byte float.
 */
package syvilor.network.extraction;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ExtractionSyncPayload(float secondsLeft) implements CustomPacketPayload {
    public static final Type<ExtractionSyncPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "extraction_sync"));
    
    /**
     * FLOAT keeps fractional seconds, unlike the whole-second int that TimerSyncPayload sends.
     */
    public static final StreamCodec<FriendlyByteBuf, ExtractionSyncPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.FLOAT, ExtractionSyncPayload::secondsLeft,
        ExtractionSyncPayload::new
    );
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
