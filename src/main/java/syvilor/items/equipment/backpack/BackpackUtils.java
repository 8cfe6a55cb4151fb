/*
 * Stores a backpack's grid inventory inside an item stack's custom data, under the
 * backpack_inventory key. getInventory builds a fresh GridInventory of the given size from that
 * tag, and saveInventory writes one back. Edits reach the stack only when saveInventory is called.
 */
package syvilor.items.equipment.backpack;

import syvilor.inventory.grid.GridInventory;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class BackpackUtils {

    public static final String INVENTORY_TAG = "backpack_inventory";

    public static CompoundTag getInventoryTag(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // copyTag returns a copy, so putting an empty compound here never changes the stack; a
        // stack with nothing saved just yields an empty tag.
        CompoundTag root = data.copyTag();

        if (!root.contains(INVENTORY_TAG)) {
            root.put(INVENTORY_TAG, new CompoundTag());
        }

        return root.getCompound(INVENTORY_TAG);
    }

    public static GridInventory getInventory(ItemStack stack, int width, int height, HolderLookup.Provider provider) {
        GridInventory inventory = new GridInventory(width,  height);
        CompoundTag tag = getInventoryTag(stack);

        inventory.loadNBT(tag, provider);
        return inventory;
    }

    public static void saveInventory(ItemStack stack, GridInventory inventory, HolderLookup.Provider provider) {
        CompoundTag inventoryTag = inventory.saveNBT(provider);

        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag root = data.copyTag();

        // Only this key is replaced on the copied root, so any other custom data on the stack is
        // kept.
        root.put(INVENTORY_TAG, inventoryTag);

        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }
}
