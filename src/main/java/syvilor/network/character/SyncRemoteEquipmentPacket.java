/*
 * Carries another player's full character NBT together with that player's entity id, so a client
 * can attach the data to the right entity; CharacterSyncUtil sends it to trackers in
 * broadcastToTrackers and to one viewer in sendEquipmentTo.
 */
package syvilor.network.character;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncRemoteEquipmentPacket(int entityId, CompoundTag data) implements CustomPacketPayload {
    
    public static final Type<SyncRemoteEquipmentPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "sync_remote_equipment")
    );
    
    public static final StreamCodec<FriendlyByteBuf, SyncRemoteEquipmentPacket> STREAM_CODEC = StreamCodec.of(
        (buf, packet) -> encode(buf, packet),
        buf -> decode(buf)
    );
    
    private static void encode(FriendlyByteBuf buf, SyncRemoteEquipmentPacket packet) {
        // The id is the numeric getId() value, not a UUID; decode must read the VarInt first and
        // then the tag, mirroring this order.
        buf.writeVarInt(packet.entityId);
        buf.writeNbt(packet.data);
    }
    
    private static SyncRemoteEquipmentPacket decode(FriendlyByteBuf buf) {
        int id = buf.readVarInt();
        CompoundTag tag = buf.readNbt();
        return new SyncRemoteEquipmentPacket(id, tag);
    }
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
