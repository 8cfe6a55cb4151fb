package syvilor.gui.stash.drag;

import syvilor.character.data.ClientPlayerData;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;

/**
 * Handles split operations in the stash
 */
public class StashSplitHandler {
    
    /**
     * Captured once when the handler is created: the client's stash that the server's syncs fill.
     */
    private final GridInventory stash = ClientPlayerData.getStash().getStash();
    
    /**
     * Handles splitting an item in the stash
     * 
     * @param draggedItem The item being split
     * @param dragStartX Original drag start X position
     * @param dragStartY Original drag start Y position
     * @param gridX Target X position
     * @param gridY Target Y position
     * @param splitMaxAmount Maximum amount of items that can be split
     * @return A split result with target item and amount, or null if split failed
     */
    public SplitResult handleSplit(PlacedItem draggedItem, int dragStartX, int dragStartY, 
                                   int gridX, int gridY, int splitMaxAmount) {
        PlacedItem target = stash.getItemAt(gridX, gridY);
        
        // Only split onto an empty cell where the item fits
        if (target == null && stash.canPlaceIgnoring(draggedItem.getItem(), gridX, gridY, draggedItem)) {
            // Determine how many to split
            int splitAmount = Math.max(1, splitMaxAmount / 2);
            
            return new SplitResult(draggedItem, dragStartX, dragStartY, gridX, gridY, splitAmount);
        }
        
        return null; // Split failed
    }
}
