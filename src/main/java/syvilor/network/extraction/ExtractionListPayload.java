/*
 * Network payload carrying an ordered list of extraction names under the syvilor:extraction_list
 * id. ExtractionListPayloadHandler copies the list into client-side state.
 */
package syvilor.network.extraction;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ExtractionListPayload(List<String> extractions) implements CustomPacketPayload {
    
    public static final CustomPacketPayload.Type<ExtractionListPayload> TYPE = new CustomPacketPayload.Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "extraction_list"));
        
    /**
     * STRING_UTF8.apply(list()) builds a codec that writes the element count and then each string
     * in order, so an empty list still round-trips as a count of zero.
     */
    public static final StreamCodec<ByteBuf, ExtractionListPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()),
        ExtractionListPayload::extractions,
        ExtractionListPayload::new
    );
    
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
