/*
 * Carries a single EquipmentSlotType under syvilor:sync_active_weapon_slot, encoded through the
 * enum's ordinal rather than its name.
 */
package syvilor.network.character;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncActiveWeaponSlotPacket(EquipmentSlotType slot) implements CustomPacketPayload {
    
    public static final Type<SyncActiveWeaponSlotPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "sync_active_weapon_slot")
    );
    
    /**
     * The lambdas forward to the private encode and decode pair, so the wire format is defined in
     * one place below.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncActiveWeaponSlotPacket> STREAM_CODEC = StreamCodec.of(
        (buf, packet) -> encode(buf, packet),
        buf -> decode(buf)
    );
    
    private static void encode(FriendlyByteBuf buf, SyncActiveWeaponSlotPacket packet) {
        // writeEnum sends the ordinal as a VarInt, so both sides must declare EquipmentSlotType
        // constants in the same order, or ordinal 2, for example, decodes to a different slot.
        buf.writeEnum(packet.slot);
    }
    
    private static SyncActiveWeaponSlotPacket decode(FriendlyByteBuf buf) {
        return new SyncActiveWeaponSlotPacket(buf.readEnum(EquipmentSlotType.class));
    }
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
