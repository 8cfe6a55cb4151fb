/*
 * Carries a stash change set: the new stash height, the grid cells whose items were removed, and
 * the full tags of items added or changed. On the wire these are two ints per removed cell,
 * followed by one NBT compound that wraps the item list.
 */
package syvilor.network.stash;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncStashDeltaPacket(int stashHeight, List<int[]> removedPositions, ListTag upsertItems) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SyncStashDeltaPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "sync_stash_delta"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncStashDeltaPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> encode(buf, packet),
            buf -> decode(buf)
    );

    private static void encode(RegistryFriendlyByteBuf buf, SyncStashDeltaPacket packet) {
        buf.writeInt(packet.stashHeight);
        buf.writeInt(packet.removedPositions.size());
        for (int[] pos : packet.removedPositions) {
            buf.writeInt(pos[0]);
            buf.writeInt(pos[1]);
        }
        buf.writeNbt(itemsAsTag(packet.upsertItems));
    }

    private static SyncStashDeltaPacket decode(RegistryFriendlyByteBuf buf) {
        int stashHeight = buf.readInt();
        int removedCount = buf.readInt();
        // Preallocation is capped by the bytes left, since each removed pair takes 8 bytes; an
        // inflated count then fails while reading inside the loop instead of reserving a huge
        // list.
        List<int[]> removed = new ArrayList<>(Math.min(removedCount, buf.readableBytes() / 8));
        for (int i = 0; i < removedCount; i++) {
            removed.add(new int[]{buf.readInt(), buf.readInt()});
        }
        CompoundTag root = buf.readNbt();
        // A null root decodes to an empty list; tag type 10 reads only compound entries.
        ListTag upserts = root == null ? new ListTag() : root.getList("items", 10);
        return new SyncStashDeltaPacket(stashHeight, removed, upserts);
    }

    private static CompoundTag itemsAsTag(ListTag items) {
        CompoundTag tag = new CompoundTag();
        // The list is wrapped because the buffer writes a single compound; the copy keeps the
        // packet's own list out of the written tag.
        tag.put("items", items.copy());
        return tag;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
