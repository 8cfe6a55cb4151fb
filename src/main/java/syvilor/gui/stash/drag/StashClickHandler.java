package syvilor.gui.stash.drag;

import syvilor.character.data.ClientPlayerData;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;

/**
 * Handles click detection in the stash and determines what happens on mouse down
 */
public class StashClickHandler {
    
    /**
     * Result of a mouse click in the stash
     */
    public record DragResult(PlacedItem item, boolean splitMode, int dragStartX, int dragStartY, int dragOffsetX, int dragOffsetY) {}
    
    /**
     * Handles a mouse click in the stash area
     * 
     * @param mouseX Mouse X position
     * @param mouseY Mouse Y position
     * @param stashX Stash area X position
     * @param stashY Stash area Y position
     * @param slotSize Size of each inventory slot
     * @param stashCols Number of columns in stash
     * @param visibleRows Number of visible rows in stash
     * @param stashScroll Current scroll offset
     * @param splitMode Whether split mode is active
     * @return DragResult if an item was clicked, null otherwise
     */
    public DragResult handleClick(double mouseX, double mouseY, int stashX, int stashY, int slotSize, 
                                   int stashCols, int visibleRows, int stashScroll, boolean splitMode) {
        // The cast truncates toward zero, so a point slightly left of or above the grid maps to
        // cell 0. The inside check below rejects such clicks.
        int gridX = (int)((mouseX - stashX) / slotSize);
        int gridY = (int)((mouseY - stashY) / slotSize) + stashScroll;
        
        GridInventory stash = ClientPlayerData.getStash().getStash();
        PlacedItem item = stash.getItemAt(gridX, gridY);
        
        // The check uses <= on the far edges, so the last pixel counts. getItemAt has already been
        // called with possibly out-of-range cells at this point.
        boolean inside = mouseX >= stashX 
            && mouseX <= stashX + (stashCols * slotSize)
            && mouseY >= stashY 
            && mouseY <= stashY + (visibleRows * slotSize);
        
        if (inside && item != null) {
            // The offset is the grabbed cell relative to the item's top-left cell. An item at
            // (2,3) clicked at cell (4,3) gives (2,0), which drop handlers subtract.
            return new DragResult(item, splitMode, item.getGridX(), item.getGridY(), gridX - item.getGridX(), gridY - item.getGridY());
        }
        return null;
    }
}
