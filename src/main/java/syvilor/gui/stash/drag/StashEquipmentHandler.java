package syvilor.gui.stash.drag;

import syvilor.character.data.ClientPlayerData;
import syvilor.gui.equipment.EquipmentCompatibility;
import syvilor.inventory.equipment.CharacterSlot;
import syvilor.inventory.grid.PlacedItem;
import syvilor.network.equipment.EquipItemPacket;

import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Handles equipment operations from stash
 */
public class StashEquipmentHandler {
    
    /**
     * Equips an item from the stash to a character slot
     * 
     * @param slot The character slot to equip to
     * @param draggedItem The item to equip
     * @return true if the equip was successful
     */
    public boolean equip(CharacterSlot slot, PlacedItem draggedItem) {
        if (slot == null || draggedItem == null) {
            return false;
        }
        
        // Validate equipment compatibility
        if (!EquipmentCompatibility.canEquip(ClientPlayerData.getCharacter(), slot.type(), draggedItem)) {
            return false;
        }
        
        // Get original position in stash
        int stashX = draggedItem.getGridX();
        int stashY = draggedItem.getGridY();
        
        // Remove from stash and equip
        ClientPlayerData.getStash().getStash().removeItem(draggedItem);
        ClientPlayerData.getCharacter().getSlot(slot.type()).setItem(draggedItem);
        
        // Send packet with source position
        PacketDistributor.sendToServer(new EquipItemPacket(stashX, stashY, slot.type()));
        return true;
    }
}
