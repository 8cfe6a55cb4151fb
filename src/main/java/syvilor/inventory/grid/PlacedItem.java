/*
 * Anchors a GridItem at a top-left grid cell and saves it as the nested GridItem tag plus gridX
 * and gridY, which load reads back.
 */
package syvilor.inventory.grid;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public class PlacedItem {

    private final GridItem item;

    private int gridX;
    private int gridY;

    /**
     * The position starts at (0, 0) until setGridPosition is called, as GridInventory.loadNBT
     * does.
     */
    public PlacedItem(GridItem item) {
        this.item = item;
    }

    public PlacedItem(GridItem item, int gridX, int gridY) {
        this.item = item;
        this.gridX = gridX;
        this.gridY = gridY;
    }

    public GridItem getItem() {
        return item;
    }

    public int getGridX() {
        return gridX;
    }

    public int getGridY() {
        return gridY;
    }

    /**
     * GridInventory's cell map is keyed by the position at the time of placement, so change the
     * position only while the item is off the grid, then place it again.
     */
    public void setGridPosition(int x, int y) {
        this.gridX = x;
        this.gridY = y;
    }

    public CompoundTag save(HolderLookup.Provider provider) {

        CompoundTag tag = new CompoundTag();

        tag.put("item", item.save(provider));
        tag.putInt("gridX", gridX);
        tag.putInt("gridY", gridY);

        return tag;
    }

    public static PlacedItem load(
            CompoundTag tag,
            HolderLookup.Provider provider) {

        GridItem gridItem = GridItem.load(
                tag.getCompound("item"),
                provider
        );

        PlacedItem placedItem = new PlacedItem(gridItem);

        placedItem.setGridPosition(
                tag.getInt("gridX"),
                tag.getInt("gridY")
        );

        return placedItem;
    }
}
