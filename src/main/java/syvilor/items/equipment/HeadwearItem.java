/*
 * Headwear item with HEADWEAR as its only valid slot, since the interface defaults build the set
 * from getSlotType and block nothing.
 */
package syvilor.items.equipment;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.world.item.Item;

public class HeadwearItem extends Item implements EquipmentItem {
    public HeadwearItem(Properties properties) { super(properties); }
    @Override public EquipmentSlotType getSlotType() { return EquipmentSlotType.HEADWEAR; }
}
