/*
 * Holds one loot container's grid inventory, a loot flag and its search state, and saves them with
 * the block. The constructor reads the container type from the block, and that type fixes the grid
 * size. generateLoot fills an empty grid and resetLoot empties it. Searches go through the
 * SearchableContainer methods: one live entity claims the container, progress is kept as a
 * revealed count, and a load turns an interrupted SEARCHING state back into NOT_SEARCHED.
 */
package syvilor.blocks.entity;

import syvilor.blocks.loot.LootContainerBlock;
import syvilor.inventory.grid.GridInventory;
import syvilor.loot.ContainerLootGenerator;
import syvilor.loot.LootContainerType;
import syvilor.loot.search.ContainerSearchState;
import syvilor.loot.search.SearchableContainer;
import syvilor.network.lootcontainer.ContainerHandle;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Block entity for loot containers with a grid inventory and a search state.
 *
 * Implements {@link ContainerHandle} so it can be opened as a grid container.
 */
public class LootContainerBlockEntity extends BlockEntity implements ContainerHandle, SearchableContainer {
    private LootContainerType containerType;
    private GridInventory inventory;
    /**
     * Written and read with the block, but generateLoot decides by whether the inventory is empty,
     * not by this flag.
     */
    private boolean generated = false;

    // Search state of this container; SEARCHING is not kept across loads
    private ContainerSearchState searchState = ContainerSearchState.NOT_SEARCHED;
    @Override public ContainerSearchState getSearchState() { return searchState; }
    @Override public void setSearchState(ContainerSearchState state) {
        this.searchState = state;
        // setChanged marks the block entity dirty so the new state is written on the next save.
        setChanged();
    }

    /**
     * Revealed count stored by saveSearchProgress and persisted with the block. It starts at 0 and
     * loads as 0 when the key is absent.
     */
    private int savedRevealedCount = 0;
    /**
     * Entity holding the search claim. It is kept only in memory, because saveAdditional does not
     * write it, so a reload starts unclaimed.
     */
    private Entity searcher;

    @Override public int getSavedRevealedCount() { return savedRevealedCount; }

    @Override
    public void saveSearchProgress(int revealedCount) {
        this.savedRevealedCount = revealedCount;
        setChanged();
    }

    @Override
    public void clearSearchProgress() {
        this.savedRevealedCount = 0;
    }

    @Override
    public boolean isSearchableBy(Entity entity) {
        // A dead claimant no longer blocks others: with searcher A dead, entity B gets true and
        // may then claim over it.
        return searcher == null || searcher == entity || !searcher.isAlive();
    }

    @Override
    public void claimSearcher(Entity entity) {
        this.searcher = entity;
    }

    @Override
    public void releaseSearcher(Entity entity) {
        // Only the current claimant can release. A call from any other entity leaves the claim as
        // it is.
        if (searcher == entity) searcher = null;
    }

    @Override
    public boolean isStillPresent() {
        // isRemoved() is true once the block entity is unloaded or replaced.
        return !isRemoved();
    }

    @Override
    public Vec3 searchWorldPosition() {
        return Vec3.atCenterOf(getBlockPos());
    }

    public LootContainerBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.LOOT_CONTAINER.get(), pos, state);
    }

    protected LootContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        // Blocks that are not a LootContainerBlock fall back to SUPPLY_CRATE, so the grid is
        // always sized from some container type.
        if (state.getBlock() instanceof LootContainerBlock lcb) {
            this.containerType = lcb.getContainerType();
        } else {
            this.containerType = LootContainerType.SUPPLY_CRATE;
        }
        this.inventory = new GridInventory(containerType.getGridWidth(), containerType.getGridHeight());
    }

    /** Roll loot for this container if its inventory is empty. */
    public void generateLoot() {
        // A grid that holds any item is left as it is, so calling this again never adds a second
        // roll on top.
        if (!inventory.getItems().isEmpty()) return;
        this.generated = true;
        // A new Random is made for each call, so separate rolls differ.
        ContainerLootGenerator.generate(containerType, inventory, new Random());
        setChanged();
    }

    public void resetLoot() {
        this.generated = false;
        inventory.clear();
        setChanged();
    }

    @Override
    public GridInventory getInventory() { return inventory; }
    public LootContainerType getContainerType() { return containerType; }

    @Override public String typeName() { return containerType.name(); }
    @Override public int gridWidth() { return containerType.getGridWidth(); }
    @Override public int gridHeight() { return containerType.getGridHeight(); }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        tag.put("inventory", inventory.saveNBT(provider));
        tag.putBoolean("generated", generated);
        tag.putString("searchState", searchState.name());
        tag.putInt("savedRevealedCount", savedRevealedCount);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        if (tag.contains("inventory")) {
            inventory.loadNBT(tag.getCompound("inventory"), provider);
        }
        // A missing key reads as false or 0 here, so saves without these fields load with default
        // values.
        generated = tag.getBoolean("generated");
        savedRevealedCount = tag.getInt("savedRevealedCount");
        if (tag.contains("searchState")) {
            try {
                // An unknown stored name falls back to NOT_SEARCHED instead of failing the load.
                searchState = ContainerSearchState.valueOf(tag.getString("searchState"));
            } catch (IllegalArgumentException ignored) {
                searchState = ContainerSearchState.NOT_SEARCHED;
            }
        }
        // SEARCHING is transient — if the world saved mid-search, reset to NOT_SEARCHED
        if (searchState == ContainerSearchState.SEARCHING) {
            searchState = ContainerSearchState.NOT_SEARCHED;
        }
    }
}
