/*
 * Defines the network message for moving an item from a pocket slot into the equipped rig's grid.
 * It carries the pocket index, the target rig cell and the desired rotation. A target of -1, -1
 * asks the handler to pick a cell.
 */
package syvilor.network.equipment.rig;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MovePocketToRigPacket(int pocketSlot, int rigX, int rigY, boolean rotated) implements CustomPacketPayload {

    public static final Type<MovePocketToRigPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_pocket_to_rig"));

    /**
     * Fields are encoded and decoded in the same order: pocketSlot, rigX, rigY, rotated.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MovePocketToRigPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeInt(packet.pocketSlot());
                buf.writeInt(packet.rigX());
                buf.writeInt(packet.rigY());
                buf.writeBoolean(packet.rotated());
            },
            buf -> new MovePocketToRigPacket(buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
