/*
 * Carries a rig-to-pouch move request as four ints and a boolean: the rig cell to take from, the
 * pouch cell to drop on, and the wanted rotation.
 */
package syvilor.network.equipment.pouch;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client-to-server — move a rig-held item into the pouch's grid.  When
 * {@code (pouchX, pouchY) == (-1, -1)} the item is auto-placed at a free spot.
 */
public record MoveRigToPouchPacket(int rigX, int rigY, int pouchX, int pouchY, boolean rotated) implements CustomPacketPayload {
    public static final Type<MoveRigToPouchPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_rig_to_pouch"));

    /**
     * The writer and reader must keep the same order (rigX, rigY, pouchX, pouchY, rotated);
     * because all four coordinates are ints, swapping two of them would not fail, only exchange
     * the coordinates.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MoveRigToPouchPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeInt(pkt.rigX());
                buf.writeInt(pkt.rigY());
                buf.writeInt(pkt.pouchX());
                buf.writeInt(pkt.pouchY());
                buf.writeBoolean(pkt.rotated());
            },
            buf -> new MoveRigToPouchPacket(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
