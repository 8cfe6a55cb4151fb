/*
 * Server-to-client message that reveals one item slot in a container's grid. It carries the
 * container position, the slot's grid cell and size, rotation and empty flags, and the item as
 * NBT. Like the corpse reveal, it has no length prefixes. The decoder works only because it reads
 * the eight fields in the order the encoder writes them.
 */
package syvilor.network.search;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S→C. Reveals one item slot to the searcher.
 * Carries the item and its position in the grid.
 */
public record SearchSlotRevealPayload(
        BlockPos pos,
        int gridX,
        int gridY,
        int width,
        int height,
        boolean rotated,
        boolean empty,
        CompoundTag stackTag
) implements CustomPacketPayload {

    public static final Type<SearchSlotRevealPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "search_slot_reveal"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SearchSlotRevealPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeBlockPos(pkt.pos());
                        // gridX and gridY place the slot in the container grid, and width and
                        // height give its span. All four are VarInts, so values under 128 take one
                        // byte each.
                        buf.writeVarInt(pkt.gridX());
                        buf.writeVarInt(pkt.gridY());
                        buf.writeVarInt(pkt.width());
                        buf.writeVarInt(pkt.height());
                        buf.writeBoolean(pkt.rotated());
                        buf.writeBoolean(pkt.empty());
                        buf.writeNbt(pkt.stackTag());
                    },
                    buf -> new SearchSlotRevealPayload(
                            buf.readBlockPos(),
                            buf.readVarInt(),
                            buf.readVarInt(),
                            buf.readVarInt(),
                            buf.readVarInt(),
                            buf.readBoolean(),
                            buf.readBoolean(),
                            buf.readNbt()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
