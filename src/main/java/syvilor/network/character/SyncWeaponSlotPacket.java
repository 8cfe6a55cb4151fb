/*
 * Carries one equipment slot's serialized data under syvilor:sync_weapon_slot;
 * CharacterSyncUtil.syncSlot sends it for whatever EquipmentSlotType it is given, not only weapon
 * slots.
 */
package syvilor.network.character;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncWeaponSlotPacket(EquipmentSlotType slot, CompoundTag data) implements CustomPacketPayload {
    
    public static final Type<SyncWeaponSlotPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "sync_weapon_slot")
    );
    
    public static final StreamCodec<FriendlyByteBuf, SyncWeaponSlotPacket> STREAM_CODEC = StreamCodec.of(
        (buf, packet) -> encode(buf, packet),
        buf -> decode(buf)
    );
    
    private static void encode(FriendlyByteBuf buf, SyncWeaponSlotPacket packet) {
        // The slot goes first as an ordinal VarInt, then the slot tag saved by
        // EquipmentSlotData.save; decode reads them back in this same order.
        buf.writeEnum(packet.slot);
        buf.writeNbt(packet.data);
    }
    
    private static SyncWeaponSlotPacket decode(FriendlyByteBuf buf) {
        // Reading the enum by ordinal means the EquipmentSlotType constant order must match on
        // both sides.
        EquipmentSlotType slot = buf.readEnum(EquipmentSlotType.class);
        CompoundTag data = buf.readNbt();
        return new SyncWeaponSlotPacket(slot, data);
    }
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
