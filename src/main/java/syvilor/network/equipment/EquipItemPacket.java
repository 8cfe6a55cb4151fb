/*
 * Carries a pair of stash coordinates and a target equipment slot as a network payload named
 * syvilor:equip_item. The encode and decode helpers write and read two ints and then the slot
 * enum, in that order, and the two must stay matched.
 */
package syvilor.network.equipment;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record EquipItemPacket(int stashX, int stashY, EquipmentSlotType slot)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<EquipItemPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "equip_item"));

    public static final StreamCodec<FriendlyByteBuf, EquipItemPacket> STREAM_CODEC =
            StreamCodec.of(EquipItemPacket::encode, EquipItemPacket::decode);

    private static void encode(FriendlyByteBuf buf, EquipItemPacket packet) {
        buf.writeInt(packet.stashX);
        buf.writeInt(packet.stashY);
        // writeEnum sends the constant's ordinal, so both ends need the same constant order in
        // EquipmentSlotType.
        buf.writeEnum(packet.slot);
    }

    private static EquipItemPacket decode(FriendlyByteBuf buf) {
        return new EquipItemPacket(buf.readInt(), buf.readInt(), buf.readEnum(EquipmentSlotType.class));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
