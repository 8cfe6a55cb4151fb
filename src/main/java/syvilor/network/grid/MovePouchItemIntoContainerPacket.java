/*
 * Asks the server to move the item at (pouchX, pouchY) of the equipped pouch's grid into a
 * container item at (containerX, containerY) of a target zone. The zone string, corpse entity id
 * and block position let the server find the grid that holds the container. The codec writes the
 * fields in declaration order and the decoder rebuilds the record from them in the same order.
 */
package syvilor.network.grid;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MovePouchItemIntoContainerPacket(int pouchX, int pouchY, String targetZone,
                                               int containerX, int containerY, boolean rotated,
                                               int targetCorpseEntityId,
                                               BlockPos targetContainerPos) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<MovePouchItemIntoContainerPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_pouch_item_into_container"));

    /**
     * Both lambdas must list the fields in the same order, because the decoder passes them to the
     * constructor by position.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MovePouchItemIntoContainerPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> {
                        buf.writeInt(packet.pouchX());
                        buf.writeInt(packet.pouchY());
                        // The zone goes out as a VarInt length followed by UTF-8 bytes. For
                        // "POUCH" that is 6 bytes, so with five ints, a boolean and the 8-byte
                        // position the packet is 35 bytes.
                        buf.writeUtf(packet.targetZone());
                        buf.writeInt(packet.containerX());
                        buf.writeInt(packet.containerY());
                        buf.writeBoolean(packet.rotated());
                        buf.writeInt(packet.targetCorpseEntityId());
                        // This is written for every zone, so senders must pass a non-null position
                        // even when the target is not a world container.
                        buf.writeBlockPos(packet.targetContainerPos());
                    },
                    buf -> new MovePouchItemIntoContainerPacket(
                            buf.readInt(), buf.readInt(), buf.readUtf(), buf.readInt(), buf.readInt(),
                            buf.readBoolean(), buf.readInt(), buf.readBlockPos()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
