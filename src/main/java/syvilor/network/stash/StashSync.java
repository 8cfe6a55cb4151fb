/*
 * Keeps the client's view of each player's stash current by storing, per player UUID, a snapshot
 * of what was last sent, then sending either the whole stash or only what changed. send builds a
 * fresh snapshot and compares it with the stored one by top-left grid cell and serialized tag
 * text, then sends a SyncStashDeltaPacket. With no stored snapshot it sends a full SyncStashPacket
 * instead. sendFull forces a full packet, and reset forgets the snapshot so the next send is full.
 * Every path that sends stores the new snapshot afterwards, so the next delta is measured against
 * what was just sent.
 */
package syvilor.network.stash;

import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.stash.StashData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public final class StashSync {
    /**
     * Last snapshot sent to each player; a missing entry makes the next send a full sync.
     */
    private static final Map<UUID, Snapshot> SNAPSHOTS = new HashMap<>();

    private StashSync() {
    }

    public static void send(ServerPlayer player, StashData stashData) {
        Snapshot current = snapshot(stashData, player.registryAccess());
        Snapshot previous = SNAPSHOTS.get(player.getUUID());
        // With nothing to diff against, the whole saved stash goes out instead of a delta.
        if (previous == null) {
            PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.save(player.registryAccess())));
            SNAPSHOTS.put(player.getUUID(), current);
            return;
        }

        // A cell absent from the previous snapshot yields a null old hash, so new items are
        // upserted along with changed ones.
        ListTag upserts = new ListTag();
        for (var entry : current.items().entrySet()) {
            String oldHash = previous.itemHashes().get(entry.getKey());
            String newHash = current.itemHashes().get(entry.getKey());
            if (!newHash.equals(oldHash)) {
                upserts.add(entry.getValue().copy());
            }
        }
        // A moved item appears twice: its old cell here and its new cell among the upserts.
        List<int[]> removed = new ArrayList<>();
        for (long key : previous.items().keySet()) {
            if (!current.items().containsKey(key)) {
                removed.add(new int[]{keyX(key), keyY(key)});
            }
        }
        // Height is compared as well, so a resize with no item changes still sends a packet; when
        // nothing differs, no packet is sent but the snapshot is still replaced.
        if (current.height() != previous.height() || !removed.isEmpty() || !upserts.isEmpty()) {
            PacketDistributor.sendToPlayer(player, new SyncStashDeltaPacket(current.height(), removed, upserts));
        }
        SNAPSHOTS.put(player.getUUID(), current);
    }

    public static void sendFull(ServerPlayer player, StashData stashData) {
        PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.save(player.registryAccess())));
        SNAPSHOTS.put(player.getUUID(), snapshot(stashData, player.registryAccess()));
    }

    public static void reset(ServerPlayer player) {
        SNAPSHOTS.remove(player.getUUID());
    }

    private static Snapshot snapshot(StashData stashData, HolderLookup.Provider provider) {
        GridInventory stash = stashData.getStash();
        Map<Long, CompoundTag> items = new HashMap<>();
        Map<Long, String> itemHashes = new HashMap<>();
        Set<Long> occupiedKeys = new HashSet<>();
        for (PlacedItem placed : stash.getItems()) {
            // Empty stacks are left out, so a cell whose stack became empty is reported as removed
            // rather than upserted.
            if (placed.getItem().getStack().isEmpty()) {
                continue;
            }
            CompoundTag tag = itemTag(placed, provider);
            long key = key(placed.getGridX(), placed.getGridY());
            items.put(key, tag);
            // The tag's text form serves as the change hash, so any difference in stack data,
            // position, size or rotation counts as a change.
            itemHashes.put(key, tag.toString());
            for (int dx = 0; dx < placed.getItem().getWidth(); dx++) {
                for (int dy = 0; dy < placed.getItem().getHeight(); dy++) {
                    occupiedKeys.add(key(placed.getGridX() + dx, placed.getGridY() + dy));
                }
            }
        }
        return new Snapshot(stash.getHeight(), items, itemHashes, occupiedKeys);
    }

    private static CompoundTag itemTag(PlacedItem placed, HolderLookup.Provider provider) {
        CompoundTag itemTag = new CompoundTag();
        itemTag.put("stack", placed.getItem().getStack().save(provider));
        itemTag.putInt("x", placed.getGridX());
        itemTag.putInt("y", placed.getGridY());
        boolean rotated = placed.getItem().isRotated();
        // When rotated, "w" holds the item's height and "h" its width.
        itemTag.putInt("w", rotated ? placed.getItem().getHeight() : placed.getItem().getWidth());
        itemTag.putBoolean("rotated", rotated);
        itemTag.putInt("h", rotated ? placed.getItem().getWidth() : placed.getItem().getHeight());
        return itemTag;
    }

    // Packs grid x into the high 32 bits and y into the low 32 bits.
    private static long key(int x, int y) {
        // Masking y keeps a negative y from sign-extending into the x bits; for x=3, y=5 the key
        // is 12884901893, which is 3 × 2^32 + 5.
        return ((long) x << 32) ^ (y & 0xFFFFFFFFL);
    }

    private static int keyX(long key) {
        // The arithmetic shift brings a negative x back with its sign.
        return (int) (key >> 32);
    }

    private static int keyY(long key) {
        // The narrowing cast keeps only the low 32 bits, which hold y.
        return (int) key;
    }

    private record Snapshot(int height, Map<Long, CompoundTag> items, Map<Long, String> itemHashes, Set<Long> occupiedKeys) {
    }
}
