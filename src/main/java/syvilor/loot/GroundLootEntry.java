package syvilor.loot;

import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;

/**
 * A single item entry in a ground loot drop.
 *
 * @param itemSupplier Lambda that creates the ItemStack
 * @param chance       Spawn chance (0–100)
 */
public record GroundLootEntry(
        Supplier<ItemStack> itemSupplier,
        int chance
) {
    /**
     * nextInt(100) gives 0–99, so chance 30 succeeds 30 times in 100; 0 never succeeds, 100 or
     * more always does.
     */
    public boolean rolls(Random random) {
        return random.nextInt(100) < chance;
    }

    /**
     * Calls the supplier each time, so every stack is built anew.
     */
    public ItemStack createStack() {
        return itemSupplier.get();
    }
}
