/*
 * A common view of a grid container for the move handler: its inventory, a save hook, a display
 * name and its size. By default the layout list is empty and every item is accepted.
 */
package syvilor.network.lootcontainer;

import syvilor.inventory.grid.GridInventory;
import syvilor.loot.SlotLayout;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public interface ContainerHandle {

    GridInventory getInventory();

    void setChanged();

    String typeName();

    int gridWidth();

    int gridHeight();

    default List<SlotLayout> layout() {
        return List.of();
    }

    default boolean acceptsItem(ItemStack stack) {
        return true;
    }
}
