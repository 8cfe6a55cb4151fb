package syvilor.items.equipment.rigs;

import syvilor.inventory.grid.GridInventory;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

// Utilidades para el sistema de rigs
public class RigUtils {

    public static final String INVENTORY_TAG = "rig_inventory";

    // Obtiene el compound tag del inventario del rig, lo crea si no existe
    public static CompoundTag getInventoryTag(ItemStack stack) {
        CustomData customData = stack.getOrDefault(
                DataComponents.CUSTOM_DATA, CustomData.EMPTY
        );
        // copyTag gives a copy, so the stack is not changed here. Edits to the returned tag need
        // saveInventory.
        CompoundTag root = customData.copyTag();
        if (!root.contains(INVENTORY_TAG)) {
            root.put(INVENTORY_TAG, new CompoundTag());
        }
        return root.getCompound(INVENTORY_TAG);
    }

    // Carga el GridInventory del rig desde su NBT
    public static GridInventory getInventory(ItemStack stack, int width, int height, HolderLookup.Provider provider) {
        GridInventory inventory = new GridInventory(width, height);
        CompoundTag tag = getInventoryTag(stack);
        inventory.loadNBT(tag, provider);
        return inventory;
    }

    // Verifica si un item de tamaño (w, h) en (startX, startY) cabe entero dentro de algún sector del layout
    public static boolean fitsInLayout(List<RigSlot> layout, int startX, int startY, int itemW, int itemH) {
        // The item must lie wholly inside one sector; a placement across two adjacent sectors is
        // refused. For example, with sector (0,0,2,2) a 2x1 item at (0,1) fits, but at (1,1) it
        // ends at x=3 and does not.
        for (RigSlot slot : layout) {
            if (startX >= slot.x()
                    && startY >= slot.y()
                    && startX + itemW <= slot.x() + slot.width()
                    && startY + itemH <= slot.y() + slot.height()) {
                return true;
            }
        }
        // An empty layout accepts nothing.
        return false;
    }

    // Guarda el GridInventory en el componente CUSTOM_DATA del ItemStack
    public static void saveInventory(ItemStack stack, GridInventory inventory, HolderLookup.Provider provider) {
        CompoundTag inventoryTag = inventory.saveNBT(provider);
        CustomData customData = stack.getOrDefault(
                DataComponents.CUSTOM_DATA, CustomData.EMPTY
        );
        // Other CUSTOM_DATA keys are kept; only INVENTORY_TAG is replaced.
        CompoundTag root = customData.copyTag();
        root.put(INVENTORY_TAG, inventoryTag);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }
}
