/*
 * Defines the client request to move one item out of a corpse zone into a target zone. The request
 * names the corpse entity id, a source index and grid cell, a target cell, and whether the item is
 * placed rotated. The codec converts it to bytes and back, and the shorter constructor leaves
 * rotated false.
 */
package syvilor.network.corpse;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client→server request to move an item from a corpse zone to a target zone.
 */
public record TakeCorpseItemPacket(
        int entityId,
        String srcZone,
        int srcIndex,
        int srcGridX, int srcGridY,
        String targetZone,
        int targetX, int targetY,
        boolean rotated) implements CustomPacketPayload {

    // Overload that defaults rotated to false.
    public TakeCorpseItemPacket(int entityId, String srcZone, int srcIndex, int srcGridX, int srcGridY,
                                 String targetZone, int targetX, int targetY) {
        this(entityId, srcZone, srcIndex, srcGridX, srcGridY, targetZone, targetX, targetY, false);
    }

    /**
     * Packet id under the syvilor namespace; this id is what routes the payload to its handler.
     */
    public static final CustomPacketPayload.Type<TakeCorpseItemPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "take_corpse_item"));

    /**
     * Fields are written in record order: the entity id as a VarInt, each index and coordinate as
     * a fixed four-byte int, and rotated last. The reader's argument order must match exactly,
     * because swapping two ints would decode without error but give wrong positions.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TakeCorpseItemPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeVarInt(p.entityId());
                        buf.writeUtf(p.srcZone());
                        buf.writeInt(p.srcIndex());
                        buf.writeInt(p.srcGridX());
                        buf.writeInt(p.srcGridY());
                        buf.writeUtf(p.targetZone());
                        buf.writeInt(p.targetX());
                        buf.writeInt(p.targetY());
                        buf.writeBoolean(p.rotated());
                    },
                    (buf) -> new TakeCorpseItemPacket(
                            buf.readVarInt(),
                            buf.readUtf(), buf.readInt(), buf.readInt(), buf.readInt(),
                            buf.readUtf(), buf.readInt(), buf.readInt(),
                            buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
