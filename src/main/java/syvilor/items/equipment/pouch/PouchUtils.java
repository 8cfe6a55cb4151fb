/*
 * Stores a pouch's grid contents as a compound under one key of the stack's CUSTOM_DATA component.
 * getInventory builds a GridInventory of the caller's size and loads it from that compound, and
 * saveInventory writes a grid back. Edits to a loaded grid reach the stack only after
 * saveInventory is called.
 */
package syvilor.items.equipment.pouch;

import syvilor.inventory.grid.GridInventory;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class PouchUtils {

    /**
     * Key of the pouch compound inside the custom data; saveInventory keeps any other keys in the
     * same component.
     */
    public static final String INVENTORY_TAG = "pouch_inventory";

    // Obtiene el compound tag del inventario del pouch, lo crea si no existe
    public static CompoundTag getInventoryTag(ItemStack stack) {
        CustomData customData = stack.getOrDefault(
                DataComponents.CUSTOM_DATA, CustomData.EMPTY
        );
        // copyTag works on a copy, so the empty entry added below is never written to the stack; a
        // missing key just yields an empty compound.
        CompoundTag root = customData.copyTag();
        if (!root.contains(INVENTORY_TAG)) {
            root.put(INVENTORY_TAG, new CompoundTag());
        }
        return root.getCompound(INVENTORY_TAG);
    }

    // Carga el GridInventory del pouch desde su NBT
    public static GridInventory getInventory(ItemStack stack, int width, int height, HolderLookup.Provider provider) {
        GridInventory inventory = new GridInventory(width, height);
        CompoundTag tag = getInventoryTag(stack);
        inventory.loadNBT(tag, provider);
        return inventory;
    }

    // Guarda el GridInventory en el componente CUSTOM_DATA del ItemStack
    public static void saveInventory(ItemStack stack, GridInventory inventory, HolderLookup.Provider provider) {
        CompoundTag inventoryTag = inventory.saveNBT(provider);
        CustomData customData = stack.getOrDefault(
                DataComponents.CUSTOM_DATA, CustomData.EMPTY
        );
        CompoundTag root = customData.copyTag();
        // Only the pouch key is replaced, so other custom data keys survive; the stack changes
        // only when the new component is set on it.
        root.put(INVENTORY_TAG, inventoryTag);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }
}
