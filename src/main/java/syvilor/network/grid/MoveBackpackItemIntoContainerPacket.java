/*
 * Client-to-server payload for dragging an item out of a backpack cell onto a container item in
 * another zone. It carries the source cell, the target zone name, the target container cell, a
 * rotation flag, a corpse entity id and a crate block position. The codec writes the fields in
 * declaration order and reads them back in that same order.
 */
package syvilor.network.grid;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client -> Server: player drags an item FROM their equipped backpack grid
 * (backpackX/Y) into a container item in another zone's grid.
 */
public record MoveBackpackItemIntoContainerPacket(
        int backpackX,
        int backpackY,
        String targetZone,    // zone name (CONTAINER = world crate)
        int containerX,
        int containerY,
        boolean rotated,
        int targetCorpseEntityId,
        BlockPos targetContainerPos   // used when targetZone == CONTAINER
) implements CustomPacketPayload {

    /**
     * The namespaced id that tells this payload apart from others on the channel.
     */
    public static final Type<MoveBackpackItemIntoContainerPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_backpack_item_into_container"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MoveBackpackItemIntoContainerPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeInt(p.backpackX());
                        buf.writeInt(p.backpackY());
                        buf.writeUtf(p.targetZone());
                        buf.writeInt(p.containerX());
                        buf.writeInt(p.containerY());
                        buf.writeBoolean(p.rotated());
                        buf.writeInt(p.targetCorpseEntityId());
                        // The position is always written whatever the zone, so the sender has to
                        // supply one even when the target is not a crate.
                        buf.writeBlockPos(p.targetContainerPos());
                    },
                    buf -> new MoveBackpackItemIntoContainerPacket(
                            buf.readInt(), buf.readInt(), buf.readUtf(),
                            buf.readInt(), buf.readInt(), buf.readBoolean(), buf.readInt(),
                            buf.readBlockPos())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
