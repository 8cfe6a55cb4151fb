/*
 * Wraps an already serialized character CompoundTag under syvilor:sync_character and moves it as
 * raw NBT.
 */
package syvilor.network.character;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncCharacterPacket(CompoundTag data) implements CustomPacketPayload {
    
    public static final Type<SyncCharacterPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "sync_character")
    );
    
    /**
     * The codec is typed on plain FriendlyByteBuf, so no registry lookup is available here; any
     * registry-dependent saving must be done before the record is built, and the tag is only
     * copied to and from the buffer.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncCharacterPacket> STREAM_CODEC = StreamCodec.of(
        (buf, packet) -> encode(buf, packet),
        buf -> decode(buf)
    );
    
    private static void encode(FriendlyByteBuf buf, SyncCharacterPacket packet) {
        buf.writeNbt(packet.data);
    }
    
    private static SyncCharacterPacket decode(FriendlyByteBuf buf) {
        return new SyncCharacterPacket(buf.readNbt());
    }
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
