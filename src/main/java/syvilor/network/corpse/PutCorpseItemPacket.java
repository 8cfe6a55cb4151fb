/*
 * Carries a client request to move one item from the player's own zones into a corpse. It holds
 * the corpse entity id, a source zone and cell, a destination zone and cell, and a rotation flag.
 * STREAM_CODEC writes the id as a VarInt, each zone as a UTF string, each coordinate as a fixed
 * int and the flag last, then reads them back in the same order.
 */
package syvilor.network.corpse;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PutCorpseItemPacket(
        int entityId,
        String srcZone, int srcX, int srcY,
        String dstZone, int dstX, int dstY,
        boolean rotated
) implements CustomPacketPayload {

    public PutCorpseItemPacket(int entityId, String srcZone, int srcX, int srcY,
                               String dstZone, int dstX, int dstY) {
        // Senders that leave out the flag get an unrotated item.
        this(entityId, srcZone, srcX, srcY, dstZone, dstX, dstY, false);
    }

    public static final Type<PutCorpseItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "put_corpse_item")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, PutCorpseItemPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // The field order here must match the reader lambda below; changing one
                        // side alone shifts every later field.
                        buf.writeVarInt(p.entityId());
                        buf.writeUtf(p.srcZone()); buf.writeInt(p.srcX()); buf.writeInt(p.srcY());
                        buf.writeUtf(p.dstZone()); buf.writeInt(p.dstX()); buf.writeInt(p.dstY());
                        buf.writeBoolean(p.rotated());
                    },
                    buf -> new PutCorpseItemPacket(buf.readVarInt(), buf.readUtf(), buf.readInt(), buf.readInt(),
                            buf.readUtf(), buf.readInt(), buf.readInt(), buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
