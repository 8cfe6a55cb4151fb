/*
 * Carries a request to take the item out of equipment slot `slot` and store it in the equipped
 * backpack at (rigX, rigY), with the wanted rotation. The handler reads (-1, -1) as a request for
 * auto-placement and ignores rotated in that case. The encoder writes the enum first, then two
 * ints and a boolean, and the decoder reads them in that exact order.
 */
package syvilor.network.equipment.backpack;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveEquipToBackpackPacket(
        EquipmentSlotType slot,
        int rigX, int rigY, boolean rotated
) implements CustomPacketPayload {

    public static final Type<MoveEquipToBackpackPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_equip_to_backpack"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MoveEquipToBackpackPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        // writeEnum sends the ordinal, so both sides need the same
                        // EquipmentSlotType constant order.
                        buf.writeEnum(pkt.slot);
                        buf.writeInt(pkt.rigX);
                        buf.writeInt(pkt.rigY);
                        buf.writeBoolean(pkt.rotated);
                    },
                    buf -> new MoveEquipToBackpackPacket(buf.readEnum(EquipmentSlotType.class), buf.readInt(), buf.readInt(), buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
