/*
 * Carries an equipment slot, a grid position and a rotation flag as a network payload named
 * syvilor:unequip_item. encode and decode handle the fields in the fixed order slot, x, y,
 * rotated. Both sides must agree on that order and on EquipmentSlotType's constant order, since
 * the slot travels as an ordinal.
 */
package syvilor.network.equipment;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UnequipItemPacket(EquipmentSlotType slot, int gridX, int gridY, boolean rotated)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<UnequipItemPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "unequip_item"));

    public static final StreamCodec<FriendlyByteBuf, UnequipItemPacket> STREAM_CODEC =
            StreamCodec.of(UnequipItemPacket::encode, UnequipItemPacket::decode);

    private static void encode(FriendlyByteBuf buf, UnequipItemPacket packet) {
        buf.writeEnum(packet.slot);
        buf.writeInt(packet.gridX);
        buf.writeInt(packet.gridY);
        // The rotated flag costs a single byte, read last by decode.
        buf.writeBoolean(packet.rotated);
    }

    private static UnequipItemPacket decode(FriendlyByteBuf buf) {
        return new UnequipItemPacket(
                buf.readEnum(EquipmentSlotType.class),
                buf.readInt(), buf.readInt(), buf.readBoolean()
        );
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
