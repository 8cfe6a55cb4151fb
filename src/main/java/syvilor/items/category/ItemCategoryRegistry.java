/*
 * Keeps a static table from item ids to categories. register fills the table and getCategory reads
 * it, returning MISC for any item that was never registered.
 */
package syvilor.items.category;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemCategoryRegistry {

    private static final Map<
        ResourceLocation,
        ItemCategory
    > CATEGORIES = new HashMap<>();

    public static void register(String itemId, ItemCategory category) {
        // Registering the same id again replaces its earlier category.
        CATEGORIES.put(ResourceLocation.parse(itemId), category);
    }

    public static ItemCategory getCategory(Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        return CATEGORIES.getOrDefault(id, ItemCategory.MISC);
    }
}
