package syvilor.network.grid;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Client → server: moves a ground stash item straight into a container that sits in the grid
// named by targetZone. Only grid coordinates are sent; the item and the container are both
// resolved from the server-side grids.
public record MoveStashItemIntoContainerPacket(
        int itemX, int itemY,
        String targetZone,
        int containerX, int containerY,
        boolean rotated
) implements CustomPacketPayload {

    public static final Type<MoveStashItemIntoContainerPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_stash_item_into_container")
    );

    /**
     * The writer and reader are positional, so both must list the same fields in the same order
     * and type. Reordering one side alone misreads every later field.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MoveStashItemIntoContainerPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeInt(p.itemX());
                        buf.writeInt(p.itemY());
                        // writeUtf puts a length before the string, which lets the fixed-width
                        // ints after it still be read at the right offsets.
                        buf.writeUtf(p.targetZone());
                        buf.writeInt(p.containerX());
                        buf.writeInt(p.containerY());
                        buf.writeBoolean(p.rotated());
                    },
                    buf -> new MoveStashItemIntoContainerPacket(
                            buf.readInt(), buf.readInt(),
                            buf.readUtf(),
                            buf.readInt(), buf.readInt(),
                            buf.readBoolean()
                    )
            );

    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
