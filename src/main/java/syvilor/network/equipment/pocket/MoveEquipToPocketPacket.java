/*
 * Carries a client request to move the item in one equipment slot into a numbered pocket slot;
 * MoveEquipToPocketPacketHandler reads the two fields back in the same order.
 */
package syvilor.network.equipment.pocket;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveEquipToPocketPacket(
    EquipmentSlotType slot,
    int pocketSlot
) implements CustomPacketPayload {
    /**
     * Identifier this payload is registered and matched under, so both sides must use the same
     * namespace and path.
     */
    public static final Type<MoveEquipToPocketPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "move_equip_to_pocket")
    );

    /**
     * The encoder writes the slot enum first and then the pocket index as an int. The decoder must
     * read them in that same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MoveEquipToPocketPacket> STREAM_CODEC = StreamCodec.of(
        (buffer, packet) -> {
            buffer.writeEnum(packet.slot());
            buffer.writeInt(packet.pocketSlot());
        },
        buffer -> new MoveEquipToPocketPacket(
            buffer.readEnum(EquipmentSlotType.class),
            buffer.readInt()
        )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
