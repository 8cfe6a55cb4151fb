/*
 * Contract for items that keep a grid inventory inside their own stack. The two dimension getters
 * give the grid size, loadInventory hands out a working copy and persistInventory writes it back,
 * so callers must load, edit and then persist in that order. isAllowedItem is the filter for what
 * may go in.
 */
package syvilor.items.tool;

import syvilor.inventory.grid.GridInventory;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

/**
 * An item that holds its own grid inventory inside its stack and can be opened from the stash.
 */
public interface StashContainerItem {

    int getGridWidth();

    int getGridHeight();

    /**
     * Reads the grid from the stack. The returned inventory is a copy: changes reach the stack
     * only through persistInventory.
     */
    GridInventory loadInventory(ItemStack stack, HolderLookup.Provider provider);

    void persistInventory(ItemStack stack, GridInventory inventory, HolderLookup.Provider provider);

    /** Whether this container accepts the given stack. */
    boolean isAllowedItem(ItemStack content);
}
