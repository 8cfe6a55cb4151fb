/*
 * Carries a request to move the item worn in an equipment slot into the equipped pouch. It goes to
 * a given pouch cell or, when both coordinates are -1, to a spot the handler picks. The rotated
 * flag is the orientation wanted in the pouch.
 */
package syvilor.network.equipment.pouch;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveEquipToPouchPacket(
        EquipmentSlotType slot,
        int pouchX,
        int pouchY,
        boolean rotated
) implements CustomPacketPayload {

    public static final Type<MoveEquipToPouchPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_equip_to_pouch"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MoveEquipToPouchPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> {
                        // The slot enum goes first and is read back with readEnum against
                        // EquipmentSlotType, which works by ordinal, so both sides need the same
                        // enum constants in the same order.
                        buf.writeEnum(packet.slot());
                        buf.writeInt(packet.pouchX());
                        buf.writeInt(packet.pouchY());
                        buf.writeBoolean(packet.rotated());
                    },
                    buf -> new MoveEquipToPouchPacket(
                            buf.readEnum(EquipmentSlotType.class),
                            buf.readInt(), buf.readInt(), buf.readBoolean()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
