package syvilor.items.equipment.rigs;

import syvilor.inventory.grid.GridItem;

// Un item colocado en la grilla del rig con su posición
public class RigPlacedItem {

    private final GridItem item;
    /**
     * This is not final: the slot index can change while the wrapped item stays the same.
     */
    private int slotIndex;

    public RigPlacedItem(GridItem item, int slotIndex) {
        this.item = item;
        this.slotIndex = slotIndex;
    }

    public GridItem getItem() {
        return item;
    }

    public int getSlotIndex() {
        return slotIndex;
    }

    public void setSlotIndex(int slotIndex) {
        this.slotIndex = slotIndex;
    }
}
