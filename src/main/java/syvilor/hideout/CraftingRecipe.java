package syvilor.hideout;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * One hideout craft: the inputs are consumed from the stash when the craft starts, and the output
 * is produced after durationSeconds. The module must be at moduleLevel or higher.
 */
public record CraftingRecipe(
        String id,
        HideoutModuleType module,
        int moduleLevel,
        int durationSeconds,
        List<ItemStack> inputs,
        ItemStack output
) {}
