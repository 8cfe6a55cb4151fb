/*
 * Finds grid positions for an item inside a container inventory. It scans rows top to bottom and
 * columns left to right, and accepts the first cell that the inventory allows and the slot layout
 * covers. Each search tries the item's current orientation first, then the item rotated once. The
 * index search also needs the cell to be revealed for that container.
 */
package syvilor.loot;

import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.loot.search.SearchManager;

import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * Grid placement helpers that respect a container's slot layout.
 * An empty or missing layout accepts every position.
 */
public class ContainerLayouts {

    /**
     * Passes only when a single zone holds the whole w×h rectangle, so an item straddling two
     * zones is rejected even if together they cover it.
     */
    public static boolean fits(List<SlotLayout> layout, int x, int y, int w, int h) {
        if (layout == null || layout.isEmpty()) return true;
        for (SlotLayout zone : layout) {
            if (zone.contains(x, y, w, h)) return true;
        }
        return false;
    }

    public static boolean addItem(GridInventory inv, List<SlotLayout> layout, GridItem item) {
        // Pass 0 uses the current orientation; if it finds nothing, the item is rotated and pass 1
        // repeats the scan, so a success in pass 1 leaves the item rotated.
        for (int pass = 0; pass < 2; pass++) {
            for (int y = 0; y < inv.getHeight(); y++) {
                for (int x = 0; x < inv.getWidth(); x++) {
                    if (!inv.canPlace(item, x, y)) continue;
                    if (!fits(layout, x, y, item.getWidth(), item.getHeight())) continue;
                    return inv.placeItem(new PlacedItem(item, x, y));
                }
            }
            if (pass == 0) item.rotate();
        }
        // Both passes failed, so the item is rotated once more, having been turned twice in total
        // before failure is reported.
        item.rotate();
        return false;
    }

    /**
     * Returns the slot index (y * width + x) of the first free, revealed position
     * the item fits in, trying both orientations, or -1 if there is none.
     */
    public static int findFirstRevealedEmptySlot(GridInventory inv,
                                                  List<SlotLayout> layout,
                                                  GridItem item,
                                                  BlockPos containerPos) {
        for (int pass = 0; pass < 2; pass++) {
            for (int y = 0; y < inv.getHeight(); y++) {
                for (int x = 0; x < inv.getWidth(); x++) {
                    if (!inv.canPlace(item, x, y)) continue;
                    if (!fits(layout, x, y, item.getWidth(), item.getHeight())) continue;
                    if (!SearchManager.isRevealed(containerPos, x, y)) continue;
                    // Row-major index: in a 5-wide grid, x=2 and y=1 give 7. The item may be left
                    // rotated from pass 1.
                    return y * inv.getWidth() + x;
                }
            }
            if (pass == 0) item.rotate();
        }
        item.rotate();
        return -1;
    }
}
