/*
 * Checks on the server whether an item may go into an equipment slot and, only when every check
 * passes, stores it there. equip tests in order that the item is equipment valid for the slot,
 * that a dogtag's bound name matches the player, that the target slot exists and is empty, and
 * that no worn item conflicts through blocked slots; it returns false at the first failure without
 * changing anything.
 */
package syvilor.network.equipment;

import syvilor.character.CharacterData;
import syvilor.component.ModDataComponents;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.tool.DogtagItem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class EquipmentService {

    public static boolean equip(ServerPlayer player, CharacterData characterData,
                                 EquipmentSlotType slotType, PlacedItem item) {
        ItemStack stack = item.getItem().getStack();
        if (!(stack.getItem() instanceof EquipmentItem equipment)) return false;
        if (!equipment.isValidForSlot(slotType)) return false;

        if (!canEquipDogtag(player, slotType, stack)) return false;

        EquipmentSlotData targetSlot = characterData.getSlot(slotType);
        // Occupied slots are refused, not swapped.
        if (targetSlot == null || !targetSlot.isEmpty()) return false;

        if (!isSlotCompatible(characterData, slotType, equipment)) return false;

        targetSlot.setItem(item);
        return true;
    }

    /**
     * A dogtag already bound to a player can only be equipped by that same player.
     * Unbound dogtags can be equipped by anyone.
     */
    private static boolean canEquipDogtag(ServerPlayer player, EquipmentSlotType slotType, ItemStack stack) {
        if (slotType != EquipmentSlotType.DOGTAG) return true;
        if (!(stack.getItem() instanceof DogtagItem)) return true;
        // A missing name component falls back to blank, so an unbound dogtag passes.
        String dogtagName = stack.getOrDefault(ModDataComponents.DOGTAG_NAME.get(), "");
        return dogtagName.isBlank() || dogtagName.equals(player.getGameProfile().getName());
    }

    private static boolean isSlotCompatible(CharacterData characterData,
                                            EquipmentSlotType newSlotType, EquipmentItem newItem) {
        // Blocking is checked both ways: a worn item may block the new slot, or the new item may
        // block a slot already in use.
        for (EquipmentSlotType other : EquipmentSlotType.values()) {
            if (other == newSlotType) continue;
            EquipmentSlotData otherSlot = characterData.getSlot(other);
            if (otherSlot == null || otherSlot.isEmpty()) continue;

            Item worn = otherSlot.getItem().getItem().getStack().getItem();
            if (worn instanceof EquipmentItem wornEquip) {
                if (wornEquip.getBlockedSlots().contains(newSlotType)) return false;
                if (newItem.getBlockedSlots().contains(other)) return false;
            }
        }
        return true;
    }
}
