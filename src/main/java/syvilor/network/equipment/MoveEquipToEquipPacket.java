/*
 * Names a source and a destination equipment slot as a network payload called
 * syvilor:move_equip_to_equip. Both slots travel as enum ordinals, written and read in
 * from-then-to order, so the two ends need identical EquipmentSlotType constant order.
 */
package syvilor.network.equipment;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveEquipToEquipPacket(EquipmentSlotType from, EquipmentSlotType to)
        implements CustomPacketPayload {

    public static final Type<MoveEquipToEquipPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_equip_to_equip"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MoveEquipToEquipPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> {
                        buf.writeEnum(packet.from());
                        buf.writeEnum(packet.to());
                    },
                    buf -> new MoveEquipToEquipPacket(
                            buf.readEnum(EquipmentSlotType.class),
                            buf.readEnum(EquipmentSlotType.class)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
