/*
 * Reports a container search's progress as two tick counts tied to the block position. They are
 * written and read in the order position, elapsed, total.
 */
package syvilor.network.search;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S→C. Reports the progress of the search at {@code pos}.
 */
public record SearchProgressPayload(BlockPos pos, int elapsedTicks, int totalTicks)
        implements CustomPacketPayload {

    public static final Type<SearchProgressPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "search_progress"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SearchProgressPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeBlockPos(pkt.pos());
                        // Both counts are VarInts, so each value up to 127 costs one byte. For
                        // example, elapsed 40 of total 100 takes two bytes after the position,
                        // while a negative value would take five. Working out the ratio is left to
                        // the receiver.
                        buf.writeVarInt(pkt.elapsedTicks());
                        buf.writeVarInt(pkt.totalTicks());
                    },
                    buf -> new SearchProgressPayload(
                            buf.readBlockPos(), buf.readVarInt(), buf.readVarInt()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
