/*
 * Maps items to fixed grid sizes in a static table, defaulting to 1×1; the stack overload lets
 * DynamicGridSize items override the table.
 */
package syvilor.inventory.grid;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;

public class GridItemSizeRegistry {

    public record ItemSize(int width, int height) {}

    private static final Map<Item, ItemSize> SIZES = new HashMap<>();

    // -------------------------
    // REGISTER
    // -------------------------
    public static void register(Item item, int width, int height) {
        // Registering an item again replaces its earlier size.
        SIZES.put(item, new ItemSize(width, height));
    }

    // -------------------------
    // QUERY (base item only)
    // -------------------------
    public static ItemSize getSize(Item item) {
        return SIZES.getOrDefault(item, new ItemSize(1, 1));
    }

    // -------------------------
    // QUERY (full ItemStack + NBT/components)
    // -------------------------
    public static ItemSize getSize(net.minecraft.world.item.ItemStack stack) {
        // DynamicGridSize.of falls back to the item overload when the stack's item has no dynamic
        // size.
        return DynamicGridSize.of(stack);
    }
}
