/*
 * Carries the whole saved stash as one NBT compound. StashSync sends it when there is no earlier
 * snapshot to diff against or when a full resync is forced. Encoding and decoding are each a
 * single NBT write or read.
 */
package syvilor.network.stash;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncStashPacket(CompoundTag stashTag) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SyncStashPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "sync_stash"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncStashPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> encode(buf, packet),
            buf -> decode(buf)
    );

    private static void encode(RegistryFriendlyByteBuf buf, SyncStashPacket packet) {
        buf.writeNbt(packet.stashTag);
    }

    private static SyncStashPacket decode(RegistryFriendlyByteBuf buf) {
        // The decoded tag is handed on as read, with no checks of its content.
        return new SyncStashPacket(buf.readNbt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
