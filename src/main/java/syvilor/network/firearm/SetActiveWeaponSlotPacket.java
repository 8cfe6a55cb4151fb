/*
 * Carries a client request to make one weapon equipment slot the active one, sent as a single enum
 * value. The stream codec delegates to encode and decode, which must write and read that one field
 * in the same way. The handler in the same package checks the slot before applying it.
 */
package syvilor.network.firearm;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → server: player wants to swap active weapon slot.
 */
public record SetActiveWeaponSlotPacket(EquipmentSlotType slot) implements CustomPacketPayload {
    /**
     * Key under the syvilor namespace; type() returns it so the payload is matched to its
     * registered codec.
     */
    public static final Type<SetActiveWeaponSlotPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "set_active_weapon_slot"));

    public static final StreamCodec<FriendlyByteBuf, SetActiveWeaponSlotPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> encode(buf, p),
                    buf -> decode(buf)
            );

    private static void encode(FriendlyByteBuf buf, SetActiveWeaponSlotPacket p) {
        // writeEnum sends the constant's ordinal, so client and server need the same
        // EquipmentSlotType ordering.
        buf.writeEnum(p.slot);
    }

    private static SetActiveWeaponSlotPacket decode(FriendlyByteBuf buf) {
        return new SetActiveWeaponSlotPacket(buf.readEnum(EquipmentSlotType.class));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
