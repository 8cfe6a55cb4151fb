/*
 * Requests equipping the item from a pocket slot into the named equipment slot.
 */
package syvilor.network.equipment.pocket;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MovePocketToEquipPacket(
    int pocketSlot,
    EquipmentSlotType slot
) implements CustomPacketPayload {
    public static final Type<MovePocketToEquipPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "move_pocket_to_equip")
    );

    /**
     * The pocket index goes first as an int, then the slot enum, the reverse of
     * MoveEquipToPocketPacket's layout. The reader mirrors this order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MovePocketToEquipPacket> STREAM_CODEC = StreamCodec.of(
        (buffer, packet) -> {
            buffer.writeInt(packet.pocketSlot());
            buffer.writeEnum(packet.slot());
        },
        buffer -> new MovePocketToEquipPacket(
            buffer.readInt(),
            buffer.readEnum(EquipmentSlotType.class)
        )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
