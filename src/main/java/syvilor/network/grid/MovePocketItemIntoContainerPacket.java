/*
 * Asks the server to move the item in a numbered pocket slot into a container item at (containerX,
 * containerY) of a target zone's grid. The zone string, corpse entity id and block position
 * together let the server find that grid. The codec writes every field in declaration order and
 * reads them back into the constructor in the same order.
 */
package syvilor.network.grid;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MovePocketItemIntoContainerPacket(int pocketSlot, String targetZone,
                                                int containerX, int containerY, boolean rotated,
                                                int targetCorpseEntityId,
                                                BlockPos targetContainerPos) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<MovePocketItemIntoContainerPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_pocket_item_into_container"));

    /**
     * Each lambda must keep the same field order as the other, or every field after the first
     * mismatch is read from the wrong bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MovePocketItemIntoContainerPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> {
                        buf.writeInt(packet.pocketSlot());
                        // writeUtf puts a VarInt length before the UTF-8 bytes, so the zone
                        // "CONTAINER" takes 10 bytes. Add four ints, one boolean and the 8-byte
                        // packed position and the packet is 35 bytes.
                        buf.writeUtf(packet.targetZone());
                        buf.writeInt(packet.containerX());
                        buf.writeInt(packet.containerY());
                        buf.writeBoolean(packet.rotated());
                        buf.writeInt(packet.targetCorpseEntityId());
                        // This is written for every zone, so the sender must supply a non-null
                        // position even when the zone is not a world container.
                        buf.writeBlockPos(packet.targetContainerPos());
                    },
                    buf -> new MovePocketItemIntoContainerPacket(
                            buf.readInt(), buf.readUtf(), buf.readInt(), buf.readInt(),
                            buf.readBoolean(), buf.readInt(), buf.readBlockPos()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
