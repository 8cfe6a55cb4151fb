/*
 * Defines the payload that asks the server to equip the item found at a rig grid cell into a named
 * equipment slot.
 */
package syvilor.network.equipment.rig;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveRigToEquipPacket(int rigX, int rigY, EquipmentSlotType slot) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MoveRigToEquipPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_rig_to_equip"));
    /**
     * The slot is sent with writeEnum, which encodes the constant's ordinal, so both sides must
     * share the same EquipmentSlotType constant order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MoveRigToEquipPacket> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> { buf.writeInt(p.rigX()); buf.writeInt(p.rigY()); buf.writeEnum(p.slot()); },
        buf -> new MoveRigToEquipPacket(buf.readInt(), buf.readInt(), buf.readEnum(EquipmentSlotType.class))
    );
    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
