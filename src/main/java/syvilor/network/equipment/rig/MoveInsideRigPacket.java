/*
 * Defines the network message for moving an item from one cell to another inside the equipped
 * rig's grid. It carries the item's current cell, the destination cell and the desired rotation.
 */
package syvilor.network.equipment.rig;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveInsideRigPacket(int fromX, int fromY, int toX, int toY, boolean rotated) implements CustomPacketPayload {

    public static final Type<MoveInsideRigPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_inside_rig"));

    /**
     * Encoded and decoded in the same order: fromX, fromY, toX, toY, then the rotated flag.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MoveInsideRigPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeInt(packet.fromX());
                buf.writeInt(packet.fromY());
                buf.writeInt(packet.toX());
                buf.writeInt(packet.toY());
                buf.writeBoolean(packet.rotated());
            },
            buf -> new MoveInsideRigPacket(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
