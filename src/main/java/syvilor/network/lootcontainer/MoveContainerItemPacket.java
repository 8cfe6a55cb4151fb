/*
 * A client request to move the item at grid cell (srcX, srcY) of a container to (dstX, dstY).
 * containerPos may be a real block position or an encoded reference, which ContainerResolver
 * decodes. The codec writes the position and then the four ints in record order, and decode reads
 * them back in that order.
 */
package syvilor.network.lootcontainer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveContainerItemPacket(
        BlockPos containerPos,
        int srcX, int srcY,
        int dstX, int dstY
) implements CustomPacketPayload {

    public static final Type<MoveContainerItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_container_item")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, MoveContainerItemPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeBlockPos(p.containerPos());
                        buf.writeInt(p.srcX());
                        buf.writeInt(p.srcY());
                        buf.writeInt(p.dstX());
                        buf.writeInt(p.dstY());
                    },
                    buf -> new MoveContainerItemPacket(
                            buf.readBlockPos(),
                            buf.readInt(), buf.readInt(),
                            buf.readInt(), buf.readInt()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
