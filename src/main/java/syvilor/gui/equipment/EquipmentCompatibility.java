package syvilor.gui.equipment;

import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.EquipmentItem;

import net.minecraft.world.item.ItemStack;

/**
 * Stateless rule check deciding whether a dropped item may be equipped in a target slot.
 *
 * The checks, all required, in order:
 * <ol>
 *   <li><b>Type match + empty slot</b> — reject if the dragged item is not a valid type for the
 *       slot or the target slot is missing or occupied.</li>
 *   <li><b>Reverse constraint</b> — reject if any equipment item already worn blocks this slot.</li>
 *   <li><b>Forward constraint</b> — reject if the dragged item blocks a slot that is already
 *       occupied by a worn equipment item.</li>
 * </ol>
 */
public final class EquipmentCompatibility {

    private EquipmentCompatibility() {}

    public static boolean canEquip(CharacterData character, EquipmentSlotType slotType, PlacedItem dragged) {
        // A missing argument counts as not equippable rather than throwing.
        if (character == null || slotType == null || dragged == null) return false;

        ItemStack stack = dragged.getItem().getStack();
        // Items that are not EquipmentItem can never be equipped.
        if (!(stack.getItem() instanceof EquipmentItem draggedEquipment)) return false;

        // The dragged item must fit the slot type and the target slot must be empty.
        if (!draggedEquipment.isValidForSlot(slotType)) return false;
        EquipmentSlotData targetSlot = character.getSlot(slotType);
        if (targetSlot == null || !targetSlot.isEmpty()) return false;

        // Both constraints are checked against every other occupied slot. The target slot itself
        // is already known to be empty.
        for (EquipmentSlotType wornSlot : EquipmentSlotType.values()) {
            if (wornSlot == slotType) continue;
            EquipmentSlotData data = character.getSlot(wornSlot);
            if (data == null || data.isEmpty()) continue;

            ItemStack wornStack = data.getItem().getItem().getStack();
            // A worn item that is not EquipmentItem blocks nothing in either direction.
            if (!(wornStack.getItem() instanceof EquipmentItem wornEquipment)) continue;

            // Reverse: a worn item blocks this slot.
            if (wornEquipment.getBlockedSlots().contains(slotType)) return false;

            // Forward: the dragged item blocks a slot occupied by a worn item.
            if (draggedEquipment.getBlockedSlots().contains(wornSlot)) return false;
        }

        return true;
    }
}
