/*
 * Carries a client request to take the item at cell (rigX, rigY) of the equipped backpack's grid
 * and put it into the equipment slot `slot`. The encoder writes two ints and then the enum. The
 * decoder reads them back in that same order, so the two lambdas must always change together.
 */
package syvilor.network.equipment.backpack;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveBackpackToEquipPacket(int rigX, int rigY, EquipmentSlotType slot)
        implements CustomPacketPayload {

    public static final Type<MoveBackpackToEquipPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_backpack_to_equip"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MoveBackpackToEquipPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeInt(pkt.rigX);
                        buf.writeInt(pkt.rigY);
                        // writeEnum sends the constant's ordinal, so client and server must share
                        // the same EquipmentSlotType order.
                        buf.writeEnum(pkt.slot);
                    },
                    buf -> new MoveBackpackToEquipPacket(
                            buf.readInt(), buf.readInt(), buf.readEnum(EquipmentSlotType.class)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
