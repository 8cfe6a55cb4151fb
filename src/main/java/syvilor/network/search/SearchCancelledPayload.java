/*
 * Sends the position of a cancelled container search together with a free-text reason, position
 * first and then the string.
 */
package syvilor.network.search;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S→C. Tells the client that the search at {@code pos} was cancelled, with a {@code reason}.
 */
public record SearchCancelledPayload(BlockPos pos, String reason) implements CustomPacketPayload {

    public static final Type<SearchCancelledPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "search_cancelled"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SearchCancelledPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeBlockPos(pkt.pos());
                        // The reason is sent as a length-prefixed UTF-8 string. writeUtf and
                        // readUtf both apply the buffer's default maximum length, so an over-long
                        // reason fails rather than being cut short.
                        buf.writeUtf(pkt.reason());
                    },
                    buf -> new SearchCancelledPayload(buf.readBlockPos(), buf.readUtf())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
