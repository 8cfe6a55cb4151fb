/*
 * Holds a reference to at most one placed item, and the cell counts as empty exactly when that
 * reference is null.
 */
package syvilor.inventory.grid;

public class GridCell {

    private PlacedItem item;

    public boolean isEmpty() {
        return item == null;
    }

    public PlacedItem getItem() {
        return item;
    }

    public void setItem(PlacedItem item) {
        this.item = item;
    }

    public void clear() {
        this.item = null;
    }
}
