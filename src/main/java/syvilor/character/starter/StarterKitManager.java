/*
 * Turns a kit into stash contents for a new character. A configured kit adds its roubles and
 * splits each item entry into stacks placed on the grid. With no configured kit, the work goes to
 * the built-in kit object.
 */
package syvilor.character.starter;

import syvilor.character.CharacterData;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.stash.StashData;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Gives a new character its starting kit: the admin-configured kit of its side when one is set
 * ({@link StarterKitConfigManager}), otherwise the built-in kit.
 */
public final class StarterKitManager {

    /** The built-in kit; it is the same for both sides. */
    private static final StarterKit DEFAULT_KIT = new BearStarterKit();

    private StarterKitManager() {}

    /** The character's side must be set first. Items that do not fit in the stash are dropped. */
    public static void apply(CharacterData character, StashData stash) {
        // The character's side picks the kit; null means no admin kit is set for that side.
        StarterKitConfigManager.Kit kit = StarterKitConfigManager.get(character.getSide());
        if (kit == null) {
            DEFAULT_KIT.apply(character, stash);
            return;
        }
        // With zero money, addRubles is not called at all.
        if (kit.money() > 0) stash.getStash().addRubles(kit.money());
        for (StarterKitConfigManager.KitItem entry : kit.items()) {
            ResourceLocation id = ResourceLocation.tryParse(entry.itemId());
            // An id that no longer names an item (hand-edited file) is skipped.
            Item item = id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
            if (item == null || item == Items.AIR) continue;
            // Stackable items go in full stacks (120 rounds at 60 a stack: two stacks); anything
            // else one per cell.
            int maxStack = new ItemStack(item).getMaxStackSize();
            // Every stack of this item uses the same grid footprint from the size registry.
            GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(item);
            int remaining = entry.count();
            // Splits the count into stacks: 130 with a max stack of 60 becomes 60, 60 and 10, so
            // three grid items.
            while (remaining > 0) {
                int count = Math.min(remaining, maxStack);
                stash.getStash().addItem(new GridItem(new ItemStack(item, count), size.width(), size.height()));
                remaining -= count;
            }
        }
    }
}
