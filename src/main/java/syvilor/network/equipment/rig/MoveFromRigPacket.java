/*
 * Defines the network message for dragging an item out of the equipped rig into the player's
 * stash. It carries the item's current rig cell, the target stash cell and the desired rotation.
 */
package syvilor.network.equipment.rig;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveFromRigPacket(int rigX, int rigY, int stashX, int stashY, boolean rotated) implements CustomPacketPayload {

    public static final Type<MoveFromRigPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_from_rig"));

    /**
     * Four ints, then a boolean, encoded and decoded in the same order: rigX, rigY, stashX,
     * stashY, rotated.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MoveFromRigPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeInt(packet.rigX());
                buf.writeInt(packet.rigY());
                buf.writeInt(packet.stashX());
                buf.writeInt(packet.stashY());
                buf.writeBoolean(packet.rotated());
            },
            buf -> new MoveFromRigPacket(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
