/*
 * Carries a scav entity's equipment from server to client as an entity id plus an NBT tag. A
 * hand-written encode/decode pair is wired into the codec, and decode reads the fields in the same
 * order that encode writes them.
 */
package syvilor.network.scav;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S2C. Syncs a scav's equipment tag to clients for rendering.
 * A missing tag is decoded as an empty {@link CompoundTag}.
 */
public record SyncScavEquipmentPacket(int entityId, CompoundTag equipmentTag)
        implements CustomPacketPayload {

    public static final Type<SyncScavEquipmentPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_scav_equipment"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncScavEquipmentPacket> STREAM_CODEC =
            StreamCodec.of(SyncScavEquipmentPacket::encode, SyncScavEquipmentPacket::decode);

    /**
     * Writes the id as a VarInt (1 to 5 bytes; 300, for example, takes 2) and then the tag. Decode
     * relies on this exact order.
     */
    private static void encode(RegistryFriendlyByteBuf buf, SyncScavEquipmentPacket p) {
        buf.writeVarInt(p.entityId);
        buf.writeNbt(p.equipmentTag);
    }

    private static SyncScavEquipmentPacket decode(RegistryFriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        CompoundTag tag = buf.readNbt();
        return new SyncScavEquipmentPacket(entityId, tag != null ? tag : new CompoundTag());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
