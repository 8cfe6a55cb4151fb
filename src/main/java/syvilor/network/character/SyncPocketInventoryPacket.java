/*
 * Carries the pocket inventory's NBT under syvilor:sync_pocket_inventory;
 * CharacterSyncUtil.syncPockets builds it from getPocketInventory().saveNBT with the recipient's
 * registry access and sends it to that one player.
 */
package syvilor.network.character;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncPocketInventoryPacket(CompoundTag data) implements CustomPacketPayload {
    
    public static final Type<SyncPocketInventoryPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "sync_pocket_inventory")
    );
    
    public static final StreamCodec<FriendlyByteBuf, SyncPocketInventoryPacket> STREAM_CODEC = StreamCodec.of(
        (buf, packet) -> encode(buf, packet),
        buf -> decode(buf)
    );
    
    private static void encode(FriendlyByteBuf buf, SyncPocketInventoryPacket packet) {
        // The tag is the whole payload, so the inventory's saveNBT layout is the wire format;
        // changing what it writes changes what the client reads back.
        buf.writeNbt(packet.data);
    }
    
    private static SyncPocketInventoryPacket decode(FriendlyByteBuf buf) {
        return new SyncPocketInventoryPacket(buf.readNbt());
    }
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
