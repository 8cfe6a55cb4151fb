/*
 * Client-to-server payload naming a pouch grid cell and the equipment slot its item should be
 * equipped into.
 */
package syvilor.network.equipment.pouch;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Moves an item from the pouch grid into an equipment slot. */
public record MovePouchToEquipPacket(int pouchX, int pouchY, EquipmentSlotType slot) implements CustomPacketPayload {

    public static final Type<MovePouchToEquipPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_pouch_to_equip"));

    /**
     * The two ints are followed by writeEnum, which sends the constant's ordinal as a VarInt.
     * Client and server must therefore share the same EquipmentSlotType constant order, or the
     * decoded slot will differ.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MovePouchToEquipPacket> STREAM_CODEC = StreamCodec.of((buf, m) -> {
        buf.writeInt(m.pouchX);
        buf.writeInt(m.pouchY);
        buf.writeEnum(m.slot);
    }, buf -> new MovePouchToEquipPacket(buf.readInt(), buf.readInt(), buf.readEnum(EquipmentSlotType.class)));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
