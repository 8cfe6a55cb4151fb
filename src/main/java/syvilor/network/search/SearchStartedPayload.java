/*
 * Server-to-client message that opens a container search. It carries the container position, a
 * type name, the grid's width and height, the duration in ticks and a list of SlotLayout
 * rectangles. The encoder writes these scalars, then a shape count, then four VarInts per shape.
 * The decoder mirrors that order and rebuilds each SlotLayout.
 */
package syvilor.network.search;

import syvilor.loot.SlotLayout;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S→C. Sent when a container search starts.
 * Carries the container's grid size and slot layout.
 */
public record SearchStartedPayload(
        BlockPos pos,
        String typeName,
        int gridWidth,
        int gridHeight,
        int totalTicks,
        List<SlotLayout> shapes
) implements CustomPacketPayload {

    public static final Type<SearchStartedPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "search_started"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SearchStartedPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeBlockPos(pkt.pos());
                        buf.writeUtf(pkt.typeName());
                        buf.writeVarInt(pkt.gridWidth());
                        buf.writeVarInt(pkt.gridHeight());
                        buf.writeVarInt(pkt.totalTicks());
                        buf.writeVarInt(pkt.shapes().size());
                        // Unlike the corpse variant, shapes carry no zone string, only x, y, width
                        // and height. Three shapes therefore cost the count plus 12 VarInts.
                        for (SlotLayout s : pkt.shapes()) {
                            buf.writeVarInt(s.x());
                            buf.writeVarInt(s.y());
                            buf.writeVarInt(s.width());
                            buf.writeVarInt(s.height());
                        }
                    },
                    buf -> {
                        BlockPos pos       = buf.readBlockPos();
                        String typeName    = buf.readUtf();
                        int gridW          = buf.readVarInt();
                        int gridH          = buf.readVarInt();
                        int totalTicks     = buf.readVarInt();
                        int count          = buf.readVarInt();
                        // The list is presized from the wire count. Zero yields an empty list, and
                        // a negative count makes the ArrayList constructor throw.
                        List<SlotLayout> shapes = new ArrayList<>(count);
                        for (int i = 0; i < count; i++) {
                            // The four reads come back in write order (x, y, width, height) and
                            // are passed to the SlotLayout constructor in that same order.
                            shapes.add(new SlotLayout(
                                    buf.readVarInt(), buf.readVarInt(),
                                    buf.readVarInt(), buf.readVarInt()
                            ));
                        }
                        return new SearchStartedPayload(pos, typeName, gridW, gridH, totalTicks, shapes);
                    }
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
