/*
 * Network payload carrying a single extraction name under the syvilor:extraction_name id.
 * ExtractionNamePayloadHandler hides the extraction info when this name is empty.
 */
package syvilor.network.extraction;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ExtractionNamePayload(String extractionName) implements CustomPacketPayload {
    public static final Type<ExtractionNamePayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "extraction_name"));
    
    /**
     * Only the name is encoded, as UTF-8. Decoding passes it straight to the constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, ExtractionNamePayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8, ExtractionNamePayload::extractionName,
        ExtractionNamePayload::new
    );
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
