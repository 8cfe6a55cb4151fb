/*
 * Holds at most one placed item, which setItem stores, clear drops and isEmpty checks.
 */
package syvilor.inventory.equipment;

import syvilor.inventory.grid.PlacedItem;

import java.util.EnumMap;
import java.util.Map;

public class EquipmentInventory {

    private final Map<EquipmentSlotType, EquipmentSlotData> slots =
            new EnumMap<>(EquipmentSlotType.class);

    private PlacedItem item;
    /**
     * This field is separate from item: setItem and clear leave it untouched, so getItemStack can
     * return a stack while isEmpty is true.
     */
    public net.minecraft.world.item.ItemStack itemStack;

    public boolean isEmpty() {
        return item == null;
    }

    public void setItem(PlacedItem item) {
        this.item = item;
    }

    public void clear() {
        this.item = null;
    }

    public net.minecraft.world.item.ItemStack getItemStack() {
        return itemStack;
    }
}
