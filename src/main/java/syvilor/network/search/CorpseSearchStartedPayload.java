/*
 * Server-to-client message that opens a corpse search. It carries the corpse's entity id, a
 * display label, the search duration in ticks and the list of zone-tagged slot rectangles. The
 * encoder writes the scalars, then a count, then each shape's five fields. The decoder reads them
 * back in that same order to rebuild the list.
 */
package syvilor.network.search;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S→C. Sent when a search starts on a corpse entity.
 * Carries the corpse's slot layout.
 */
public record CorpseSearchStartedPayload(
        int entityId,
        String corpseLabel,
        int totalTicks,
        List<CorpseSlotShape> shapes
) implements CustomPacketPayload {

    public static final Type<CorpseSearchStartedPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "corpse_search_started"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CorpseSearchStartedPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeVarInt(pkt.entityId());
                        buf.writeUtf(pkt.corpseLabel());
                        buf.writeVarInt(pkt.totalTicks());
                        // The count prefix tells the decoder how many shapes follow. For two
                        // shapes, the body is count 2 followed by two groups of zone, x, y, width
                        // and height.
                        buf.writeVarInt(pkt.shapes().size());
                        for (CorpseSlotShape s : pkt.shapes()) {
                            buf.writeUtf(s.zone());
                            buf.writeVarInt(s.x());
                            buf.writeVarInt(s.y());
                            buf.writeVarInt(s.width());
                            buf.writeVarInt(s.height());
                        }
                    },
                    buf -> {
                        int entityId    = buf.readVarInt();
                        String label    = buf.readUtf();
                        int totalTicks  = buf.readVarInt();
                        int count       = buf.readVarInt();
                        // The list is presized from the wire count. Zero gives an empty list,
                        // while a negative count makes the ArrayList constructor throw.
                        List<CorpseSlotShape> shapes = new ArrayList<>(count);
                        for (int i = 0; i < count; i++) {
                            // Java evaluates these arguments left to right, so the reads land on
                            // zone, x, y, width and height in write order.
                            shapes.add(new CorpseSlotShape(
                                    buf.readUtf(), buf.readVarInt(), buf.readVarInt(),
                                    buf.readVarInt(), buf.readVarInt()
                            ));
                        }
                        return new CorpseSearchStartedPayload(entityId, label, totalTicks, shapes);
                    }
            );

    /** Zone-tagged slot rectangle. */
    public record CorpseSlotShape(String zone, int x, int y, int width, int height) {}

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
