/*
 * Client-to-server payload for dragging an item from a world crate's grid onto a container item in
 * another zone. The source is named by the crate's block position plus a cell. The target is named
 * by a zone string, the container item's cell and, depending on the zone, a corpse entity id or a
 * crate position. A rotation flag is also carried. The codec opens with the source position, which
 * makes its layout differ from the backpack variant's, and it reads fields back in exactly the
 * order they are written.
 */
package syvilor.network.grid;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client -> Server: player drags item W containerze A (identyfikowany przez
 * {@code sourceContainerPos}) do containera B (identyfikowany przez
 * {@code targetZone} + targetCorpseEntityId / targetContainerPos).
 */
public record MoveContainerItemIntoContainerPacket(
        BlockPos sourceContainerPos,
        int srcX,
        int srcY,
        String targetZone,    // zone string
        int containerX,       // docelowy cell X
        int containerY,
        boolean rotated,
        int targetCorpseEntityId,
        BlockPos targetContainerPos   // BlockPos lootable container (zone "CONTAINER")
) implements CustomPacketPayload {

    /**
     * The namespaced id that tells this payload apart from the backpack-source variant on the
     * channel.
     */
    public static final Type<MoveContainerItemIntoContainerPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_container_item_into_container"));

    /**
     * Both block positions are always encoded, so each one needs a value even when the target zone
     * does not use it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MoveContainerItemIntoContainerPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeBlockPos(p.sourceContainerPos());
                        buf.writeInt(p.srcX());
                        buf.writeInt(p.srcY());
                        buf.writeUtf(p.targetZone());
                        buf.writeInt(p.containerX());
                        buf.writeInt(p.containerY());
                        buf.writeBoolean(p.rotated());
                        buf.writeInt(p.targetCorpseEntityId());
                        // The target position is written last and read last; putting a field
                        // anywhere else would shift every read after it.
                        buf.writeBlockPos(p.targetContainerPos());
                    },
                    buf -> new MoveContainerItemIntoContainerPacket(
                            buf.readBlockPos(),
                            buf.readInt(), buf.readInt(),
                            buf.readUtf(),
                            buf.readInt(), buf.readInt(), buf.readBoolean(),
                            buf.readInt(),
                            buf.readBlockPos())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
