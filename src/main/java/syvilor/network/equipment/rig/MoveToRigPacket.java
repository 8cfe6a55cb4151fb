/*
 * Defines the payload that asks the server to move an item from a stash cell into the equipped
 * rig's grid in the requested orientation, where (-1, -1) as rig coordinates asks for automatic
 * placement.
 */
package syvilor.network.equipment.rig;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveToRigPacket(
    int stashX,
    int stashY,
    int rigX,
    int rigY,
    boolean rotated
) implements CustomPacketPayload {
    public static final Type<MoveToRigPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "move_to_rig")
    );

    /**
     * Fields go on the wire as four ints and a boolean, and the reader's order must match the
     * record's component order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MoveToRigPacket> STREAM_CODEC = StreamCodec.of(
        (buf, pkt) -> {
            buf.writeInt(pkt.stashX());
            buf.writeInt(pkt.stashY());
            buf.writeInt(pkt.rigX());
            buf.writeInt(pkt.rigY());
            buf.writeBoolean(pkt.rotated());
        },
        buf -> new MoveToRigPacket(
            buf.readInt(),
            buf.readInt(),
            buf.readInt(),
            buf.readInt(),
            buf.readBoolean()
        )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
