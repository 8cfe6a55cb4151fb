/*
 * Lets an item compute its grid footprint from the stack itself; of uses that for a non-empty
 * stack whose item implements this interface, and otherwise asks GridItemSizeRegistry.
 */
package syvilor.inventory.grid;

public interface DynamicGridSize {
    GridItemSizeRegistry.ItemSize gridSize(net.minecraft.world.item.ItemStack stack);

    static GridItemSizeRegistry.ItemSize of(net.minecraft.world.item.ItemStack stack) {
        if (stack != null && !stack.isEmpty() && stack.getItem() instanceof DynamicGridSize dynamicItem) {
            return dynamicItem.gridSize(stack);
        }
        return GridItemSizeRegistry.getSize(stack == null ? null : stack.getItem());
    }
}
