/*
 * Defines the network message sent when the player asks to move an item from one of their
 * equipment slots into the grid of their equipped tactical rig. It carries the source slot, the
 * target rig cell and whether the item should be rotated. A target of -1, -1 makes the handler
 * choose the cell itself.
 */
package syvilor.network.equipment.rig;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveEquipToRigPacket(EquipmentSlotType slot, int rigX, int rigY, boolean rotated) implements CustomPacketPayload {

    public static final Type<MoveEquipToRigPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_equip_to_rig"));

    /**
     * Fields are written and read in the same order: slot enum, X, Y, rotated flag. Changing one
     * side without the other corrupts every later field.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MoveEquipToRigPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeEnum(packet.slot());
                buf.writeInt(packet.rigX());
                buf.writeInt(packet.rigY());
                buf.writeBoolean(packet.rotated());
            },
            buf -> new MoveEquipToRigPacket(buf.readEnum(EquipmentSlotType.class), buf.readInt(), buf.readInt(), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
