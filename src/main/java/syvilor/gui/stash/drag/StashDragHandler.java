package syvilor.gui.stash.drag;

import syvilor.character.data.ClientPlayerData;
import syvilor.gui.equipment.EquipmentCompatibility;
import syvilor.inventory.equipment.CharacterSlot;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.network.equipment.EquipItemPacket;
import syvilor.network.equipment.UnequipItemPacket;
import syvilor.network.grid.MoveItemPacket;

import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Handles drag operations within the stash and to/from equipment
 */
public class StashDragHandler {
    
    private GridInventory stash() {
        return ClientPlayerData.getStash().getStash();
    }
    
    /**
     * Handles dropping an item on a character equipment slot
     * 
     * @param slot The equipment slot being hovered over
     * @param draggedItem The item being dragged
     * @return true if the item was equipped successfully
     */
    public boolean handleCharacterSlotDrop(CharacterSlot slot, PlacedItem draggedItem) {
        // The client copy changes at once, and the server is sent the equip as
        // StashEquipmentHandler.equip does.
        if(slot == null) return false;
        if(!EquipmentCompatibility.canEquip(ClientPlayerData.getCharacter(), slot.type(), draggedItem)) return false;
        int stashX = draggedItem.getGridX();
        int stashY = draggedItem.getGridY();
        
        // Remove from stash and equip
        ClientPlayerData.getStash().getStash().removeItem(draggedItem);
        ClientPlayerData.getCharacter().getSlot(slot.type()).setItem(draggedItem);
        PacketDistributor.sendToServer(new EquipItemPacket(stashX, stashY, slot.type()));
        return true;
    }
    
    /**
     * Handles merging items in the stash
     * 
     * @param draggedItem The item being dragged
     * @param dragStartX Original drag start X position
     * @param dragStartY Original drag start Y position
     * @param dragOffsetX Offset of the drag
     * @param dragOffsetY Offset of the drag
     * @param stashScroll Current scroll offset
     * @param stashX Stash area X position
     * @param stashY Stash area Y position
     * @param slotSize Size of each inventory slot
     * @param mouseX Mouse X position
     * @param mouseY Mouse Y position
     * @return true if a merge was requested from the server
     */
    public boolean handleMerge(PlacedItem draggedItem, int dragStartX, int dragStartY, int dragOffsetX, int dragOffsetY,
                              int stashScroll, int stashX, int stashY, int slotSize, double mouseX, double mouseY) {
        GridInventory stash = ClientPlayerData.getStash().getStash();
        
        // The mouse offset is cast before dividing. With mouseX 700, stashX 605, slot size 30 and
        // dragOffsetX 1, this gives 95 / 30 - 1 = 2.
        int gridX = ((int)(mouseX - stashX) / slotSize) - dragOffsetX;
        int gridY = ((int)(mouseY - stashY) / slotSize) - dragOffsetY + stashScroll;
        
        PlacedItem target = stash.getItemAt(gridX, gridY);
        // Dropping onto the dragged item's own cells is not a merge. A merge uses the same packet
        // as a move and leaves the client grid unchanged.
        if (target != null && target != draggedItem) {
            PacketDistributor.sendToServer(new MoveItemPacket(
                dragStartX,
                dragStartY,
                gridX,
                gridY,
                draggedItem.getItem().isRotated()
            ));
            return true;
        }
        return false;
    }
    
    /**
     * Handles moving an item within the stash grid, or from an equipment slot into it
     * 
     * @param source The source of the drag
     * @param equipmentSlot The equipment slot type (if dragging from equipment)
     * @param draggedItem The item being dragged
     * @param dragStartX Original drag start X position
     * @param dragStartY Original drag start Y position
     * @param dragOffsetX Offset of the drag
     * @param dragOffsetY Offset of the drag
     * @param stashScroll Current scroll offset
     * @param stashX Stash area X position
     * @param stashY Stash area Y position
     * @param slotSize Size of each inventory slot
     * @param mouseX Mouse X position
     * @param mouseY Mouse Y position
     * @return always true
     */
    public boolean handleMove(DragSource source, EquipmentSlotType equipmentSlot, PlacedItem draggedItem, 
                             int dragStartX, int dragStartY, int dragOffsetX, int dragOffsetY,
                             int stashScroll, int stashX, int stashY, int slotSize, double mouseX, double mouseY) {
        // Every path returns true, including rejected drops.
        GridInventory stash = ClientPlayerData.getStash().getStash();
        
        // Calculate grid position
        int gridX = ((int)(mouseX - stashX) / slotSize) - dragOffsetX;
        int gridY = ((int)(mouseY - stashY) / slotSize) - dragOffsetY + stashScroll;
        
        // Check bounds
        if (gridX < 0 || gridY < 0 || gridX >= stash.getWidth() || gridY >= stash.getHeight()) {
            return true; // Out of bounds
        }
        
        // Check if same position (a stash item only; an equipped item has no stash cell)
        if (source != DragSource.EQUIPMENT && gridX == dragStartX && gridY == dragStartY) {
            // Dropping back on the starting cell sends nothing.
            return true; // Same position
        }
        
        // Check if can place
        if (!stash.canPlaceIgnoring(draggedItem.getItem(), gridX, gridY, draggedItem)) {
            return true; // Cannot place here
        }
        
        // Move item within stash, or out of its equipment slot into the stash
        stash.removeItem(draggedItem);
        if (source == DragSource.EQUIPMENT) ClientPlayerData.getCharacter().getSlot(equipmentSlot).clear();
        draggedItem.setGridPosition(gridX, gridY);
        stash.placeItem(draggedItem);
        
        // Send packet
        PacketDistributor.sendToServer(source == DragSource.EQUIPMENT
            ? new UnequipItemPacket(equipmentSlot, gridX, gridY, draggedItem.getItem().isRotated())
            : new MoveItemPacket(
            dragStartX,
            dragStartY,
            gridX,
            gridY,
            draggedItem.getItem().isRotated()
        ));
        
        return true;
    }
}
