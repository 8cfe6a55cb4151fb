/*
 * Carries what the client needs to open a container grid: a reference position, the grid contents
 * as NBT, a display name, the grid size and a list of slot rectangles. The block, ground,
 * equipment and stash handlers all send it, each with its own kind of reference position. The
 * block and stash handlers pass an empty layout.
 */
package syvilor.network.lootcontainer;

import syvilor.loot.SlotLayout;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenLootContainerPayload(
        BlockPos pos,
        CompoundTag gridNBT,
        String typeName,
        int gridWidth,
        int gridHeight,
        List<SlotLayout> layout
) implements CustomPacketPayload {
    
    public static final Type<OpenLootContainerPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "open_loot_container")
    );
    
    /**
     * The writer and reader must keep the same field order, with the layout sent as a count
     * followed by four varints per slot.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenLootContainerPayload> STREAM_CODEC = 
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeBlockPos(p.pos());
                        buf.writeNbt(p.gridNBT());
                        buf.writeUtf(p.typeName());
                        buf.writeVarInt(p.gridWidth());
                        buf.writeVarInt(p.gridHeight());
                        // Example: two slots encode as the count 2 and then eight varints, x, y,
                        // width and height for each; an empty layout writes only the count 0.
                        buf.writeVarInt(p.layout().size());
                        for (SlotLayout slot : p.layout()) {
                            buf.writeVarInt(slot.x());
                            buf.writeVarInt(slot.y());
                            buf.writeVarInt(slot.width());
                            buf.writeVarInt(slot.height());
                        }
                    },
                    buf -> {
                        BlockPos pos = buf.readBlockPos();
                        CompoundTag gridNBT = buf.readNbt();
                        String typeName = buf.readUtf();
                        int gridWidth = buf.readVarInt();
                        int gridHeight = buf.readVarInt();
                        int layoutSize = buf.readVarInt();
                        // The list is presized from the decoded count, and Java evaluates the
                        // constructor arguments left to right, so the four reads map to x, y,
                        // width and height in the order they were written.
                        List<SlotLayout> layout = new ArrayList<>(layoutSize);
                        for (int i = 0; i < layoutSize; i++) {
                            layout.add(new SlotLayout(
                                    buf.readVarInt(), buf.readVarInt(),
                                    buf.readVarInt(), buf.readVarInt()));
                        }
                        return new OpenLootContainerPayload(pos, gridNBT, typeName, gridWidth, gridHeight, layout);
                    }
            );
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
