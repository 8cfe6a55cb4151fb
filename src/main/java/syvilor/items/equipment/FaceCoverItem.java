/*
 * Face-cover item with FACE_COVER as its only valid slot, since the interface defaults build the
 * set from getSlotType and block nothing.
 */
package syvilor.items.equipment;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.world.item.Item;

public class FaceCoverItem extends Item implements EquipmentItem {
    public FaceCoverItem(Properties properties) { super(properties); }
    @Override public EquipmentSlotType getSlotType() { return EquipmentSlotType.FACE_COVER; }
}
