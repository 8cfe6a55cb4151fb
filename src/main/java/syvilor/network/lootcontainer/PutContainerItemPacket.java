/*
 * Carries a client request to move one item from a player-side zone into a container grid: the
 * container position, the source zone name with its coordinates, and the destination cell.
 */
package syvilor.network.lootcontainer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PutContainerItemPacket(
        BlockPos containerPos, String srcZone,
        int srcX, int srcY, int dstX, int dstY
) implements CustomPacketPayload {
    public static final Type<PutContainerItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "put_container_item"));
    /**
     * The writer and the reader handle the fields in the same order. A change to one side must be
     * matched on the other, or every later field would be decoded from the wrong bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PutContainerItemPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeBlockPos(pkt.containerPos());
                        buf.writeUtf(pkt.srcZone());
                        buf.writeInt(pkt.srcX());
                        buf.writeInt(pkt.srcY());
                        buf.writeInt(pkt.dstX());
                        buf.writeInt(pkt.dstY());
                    },
                    buf -> new PutContainerItemPacket(
                            buf.readBlockPos(), buf.readUtf(),
                            buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt())
            );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
