/*
 * Network payload for moving an item out of a container item that sits in a host grid. The host is
 * given by a zone name, a cell, a block position and a corpse entity id. The item is given by its
 * cell inside the nested container. The destination is given by a zone, a cell, a container-item
 * cell, a slot name, a block position and a corpse entity id, plus a rotation flag. The codec
 * below writes each field in a fixed order.
 */
package syvilor.network.grid;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveFromNestedContainerPacket(
        String hostZone, int hostX, int hostY,
        int itemX, int itemY,
        String targetZone, int targetX, int targetY,
        int targetContainerX, int targetContainerY,
        boolean rotated,
        String targetSlot,
        BlockPos targetContainerPos,
        BlockPos hostContainerPos,
        int hostCorpseEntityId,
        int targetCorpseEntityId
) implements CustomPacketPayload {

    /**
     * The payload type is identified by this id in the syvilor namespace, which ties it to the
     * codec below.
     */
    public static final Type<MoveFromNestedContainerPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_from_nested_container"));

    /**
     * The reader must take fields in exactly the writer's order. Its positional constructor call
     * matches the record's component order, so both lists change together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MoveFromNestedContainerPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // Zone names are UTF strings with a length prefix.
                        buf.writeUtf(p.hostZone());
                        buf.writeInt(p.hostX());
                        buf.writeInt(p.hostY());
                        buf.writeInt(p.itemX());
                        buf.writeInt(p.itemY());
                        buf.writeUtf(p.targetZone());
                        buf.writeInt(p.targetX());
                        buf.writeInt(p.targetY());
                        buf.writeInt(p.targetContainerX());
                        buf.writeInt(p.targetContainerY());
                        buf.writeBoolean(p.rotated());
                        // targetSlot is written as a string even when unused, so it must not be
                        // null.
                        buf.writeUtf(p.targetSlot());
                        // Both block positions are always sent, whichever zones are named, and
                        // they must not be null either.
                        buf.writeBlockPos(p.targetContainerPos());
                        buf.writeBlockPos(p.hostContainerPos());
                        buf.writeInt(p.hostCorpseEntityId());
                        buf.writeInt(p.targetCorpseEntityId());
                    },
                    buf -> new MoveFromNestedContainerPacket(
                            buf.readUtf(), buf.readInt(), buf.readInt(),
                            buf.readInt(), buf.readInt(),
                            buf.readUtf(), buf.readInt(), buf.readInt(),
                            buf.readInt(), buf.readInt(),
                            buf.readBoolean(),
                            buf.readUtf(),
                            buf.readBlockPos(),
                            buf.readBlockPos(),
                            buf.readInt(),
                            buf.readInt()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
