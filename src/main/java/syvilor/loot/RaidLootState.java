/*
 * Holds the mutable loot bookkeeping for one raid: items and types per container position, rolled
 * ground stacks, scav inventories by id, and which positions have been seeded, spawned or searched
 * by which players. Block positions are the shared key across most of these collections. The
 * seeded and spawned sets only record flags and never remove entries from the loot collections.
 * clearAll empties every collection but keeps the map name and dimension key.
 */
package syvilor.loot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

public class RaidLootState {
    private final Map<BlockPos, List<ItemStack>> containerLoot = new HashMap<>();
    private final List<GroundLootSpawn> groundLoot = new ArrayList<>();
    private final Map<UUID, List<ItemStack>> scavLoot = new HashMap<>();
    private final Set<BlockPos> seededContainers = new HashSet<>();
    private final Set<BlockPos> spawnedGroundLoot = new HashSet<>();
    private final Map<BlockPos, LootContainerType> containerTypes = new HashMap<>();
    private final Map<BlockPos, Set<UUID>> playerSearched = new HashMap<>();
    private final String mapName;
    private final String dimKey;

    public static record GroundLootSpawn(BlockPos pos, ItemStack stack) {}

    public RaidLootState(String mapName, String dimKey) {
        this.mapName = mapName;
        this.dimKey = dimKey;
    }

    /**
     * Copies the list but not the stacks in it, so a later removeContainerItem shrinks the
     * caller's stack objects too. Replaces any loot and type already stored at pos.
     */
    public void addContainerLoot(BlockPos pos, List<ItemStack> items, LootContainerType type) {
        containerLoot.put(pos, new ArrayList<>(items));
        containerTypes.put(pos, type);
    }

    /**
     * When pos has no loot this returns Collections.emptyList(), which rejects changes; otherwise
     * it returns the live stored list.
     */
    public List<ItemStack> getContainerLoot(BlockPos pos) {
        return containerLoot.getOrDefault(pos, Collections.emptyList());
    }

    public boolean hasContainerLoot(BlockPos pos) {
        return containerLoot.containsKey(pos);
    }

    public Iterable<? extends java.util.Map.Entry<BlockPos, List<ItemStack>>> getContainerLootEntries() {
        return containerLoot.entrySet();
    }

    public LootContainerType getContainerType(BlockPos pos) {
        return containerTypes.get(pos);
    }

    /**
     * Shrinks only the first stack with the same item and components. A stored 10 minus a request
     * of 3 leaves 7, while a request of 12 empties that stack and removes it, and the excess is
     * not taken from later stacks. Once the list is empty the position is dropped, so
     * hasContainerLoot becomes false and getTotalContainerCount drops.
     */
    public void removeContainerItem(BlockPos pos, ItemStack stack) {
        List<ItemStack> items = containerLoot.get(pos);
        if (items == null) return;
        Iterator<ItemStack> it = items.iterator();
        while (it.hasNext()) {
            ItemStack s = it.next();
            if (ItemStack.isSameItemSameComponents(s, stack)) {
                s.shrink(stack.getCount());
                if (s.isEmpty()) it.remove();
                break;
            }
        }
        if (items.isEmpty()) containerLoot.remove(pos);
    }

    public void addContainerItem(BlockPos pos, ItemStack stack) {
        // Stores a copy, so the caller's stack can change afterwards without affecting the state.
        containerLoot.computeIfAbsent(pos, k -> new ArrayList<>()).add(stack.copy());
    }

    public boolean isContainerSeeded(BlockPos pos) {
        return seededContainers.contains(pos);
    }

    public void markContainerSeeded(BlockPos pos) {
        seededContainers.add(pos);
    }

    public void unmarkContainerSeeded(BlockPos pos) {
        seededContainers.remove(pos);
    }

    public void addGroundLoot(BlockPos pos, ItemStack stack) {
        groundLoot.add(new GroundLootSpawn(pos, stack));
    }

    public List<GroundLootSpawn> getGroundLoot() {
        return Collections.unmodifiableList(groundLoot);
    }

    /**
     * Filters by position, so all stacks sharing a position count as spawned once that position is
     * marked.
     */
    public List<GroundLootSpawn> getUnspawnedGroundLoot() {
        List<GroundLootSpawn> unspawned = new ArrayList<>();
        for (GroundLootSpawn spawn : groundLoot) {
            if (!spawnedGroundLoot.contains(spawn.pos())) {
                unspawned.add(spawn);
            }
        }
        return unspawned;
    }

    public boolean isGroundLootSpawned(BlockPos pos) {
        return spawnedGroundLoot.contains(pos);
    }

    public void markGroundLootSpawned(BlockPos pos) {
        spawnedGroundLoot.add(pos);
    }

    public void unmarkGroundLootSpawned(BlockPos pos) {
        spawnedGroundLoot.remove(pos);
    }

    /**
     * Only adds pos to the spawned set, the same as markGroundLootSpawned. The stacks stay in
     * groundLoot and still count in getTotalGroundCount.
     */
    public void removeGroundLoot(BlockPos pos) {
        spawnedGroundLoot.add(pos);
    }

    public void addScavLoot(UUID scavId, List<ItemStack> items) {
        scavLoot.put(scavId, new ArrayList<>(items));
    }

    public List<ItemStack> getScavLoot(UUID scavId) {
        return scavLoot.getOrDefault(scavId, Collections.emptyList());
    }

    public String getMapName() { return mapName; }
    public String getDimKey() { return dimKey; }
    public int getTotalContainerCount() { return containerLoot.size(); }
    public int getTotalGroundCount() { return groundLoot.size(); }

    public boolean hasPlayerSearched(BlockPos pos, UUID playerId) {
        Set<UUID> players = playerSearched.get(pos);
        return players != null && players.contains(playerId);
    }

    public void markPlayerSearched(BlockPos pos, UUID playerId) {
        playerSearched.computeIfAbsent(pos, k -> new HashSet<>()).add(playerId);
    }

    public void clearAll() {
        containerLoot.clear();
        groundLoot.clear();
        scavLoot.clear();
        seededContainers.clear();
        spawnedGroundLoot.clear();
        containerTypes.clear();
        playerSearched.clear();
    }
}
