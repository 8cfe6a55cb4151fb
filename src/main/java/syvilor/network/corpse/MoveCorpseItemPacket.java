/*
 * Carries a client request to move one item between cells on a corpse. It names the corpse by
 * entity id, gives the source and the destination each as a zone plus x and y, and says whether
 * the item is rotated.
 */
package syvilor.network.corpse;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveCorpseItemPacket(
    int entityId,
    String srcZone, int srcX, int srcY,
    String dstZone, int dstX, int dstY,
    boolean rotated
) implements CustomPacketPayload {

    public static final Type<MoveCorpseItemPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_corpse_item"));

    /**
     * The encoder and the decoder must keep the same field order. The id is written as a VarInt
     * and the coordinates as fixed four-byte ints, so negative values come through unchanged.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MoveCorpseItemPacket> STREAM_CODEC =
        StreamCodec.of(
            (buf, packet) -> {
                buf.writeVarInt(packet.entityId);
                buf.writeUtf(packet.srcZone);
                buf.writeInt(packet.srcX);
                buf.writeInt(packet.srcY);
                buf.writeUtf(packet.dstZone);
                buf.writeInt(packet.dstX);
                buf.writeInt(packet.dstY);
                buf.writeBoolean(packet.rotated);
            },
            buf -> new MoveCorpseItemPacket(
                buf.readVarInt(),
                buf.readUtf(), buf.readInt(), buf.readInt(),
                buf.readUtf(), buf.readInt(), buf.readInt(),
                buf.readBoolean()
            )
        );

    /**
     * This shorter constructor is for unrotated moves; it fills rotated with false.
     */
    public MoveCorpseItemPacket(int entityId, String srcZone, int srcX, int srcY,
                                String dstZone, int dstX, int dstY) {
        this(entityId, srcZone, srcX, srcY, dstZone, dstX, dstY, false);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
