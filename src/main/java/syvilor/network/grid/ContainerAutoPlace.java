package syvilor.network.grid;

import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.items.equipment.rigs.RigSlot;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.loot.SlotLayout;

import java.util.List;

/**
 * Server-side util dla auto-place itemów w kontenery grid. Używane m.in. przez
 * {@link MoveBackpackItemIntoContainerPacketHandler} by znaleźć wolne miejsce
 * w kontenerze docelowym niezależnie od wcześniejszej pozycji itemu.
 *
 * <p>Scan order: row-major (top-left → bottom-right), z rotate drugim passem
 * gdy pierwszy nie znalazł miejsca. Gdy nic nie pasuje, rotacja itemu jest
 * przywracana i zwracany jest null.
 */
public class ContainerAutoPlace {

    /**
     * Static helpers only; this class is never instantiated.
     */
    private ContainerAutoPlace() {}

    /** Auto-place item w {@link GridInventory} limitowanym przez {@link RigSlot} layout. */
    public static int[] findRigSpot(GridInventory inventory, List<RigSlot> layout, GridItem item) {
        // Pass 0 tries the item's current orientation and pass 1 tries it rotated. Within a pass,
        // the first free cell wins, scanning row by row from the top-left.
        for (int pass = 0; pass < 2; pass++) {
            for (int y = 0; y < inventory.getHeight(); y++) {
                for (int x = 0; x < inventory.getWidth(); x++) {
                    if (RigUtils.fitsInLayout(layout, x, y, item.getWidth(), item.getHeight())
                            && inventory.canPlace(item, x, y)) {
                        // On success the item keeps the orientation of the winning pass. Callers
                        // must place it as it now is.
                        return new int[]{x, y};
                    }
                }
            }
            // The rotation happens only between passes. Width and height are read again on every
            // check, so pass 1 tests the swapped footprint.
            if (pass == 0) item.rotate();
        }
        // Both passes failed, so this undoes the rotation from pass 0 and the caller gets the item
        // back unchanged.
        item.rotate();
        return null;
    }

    /**
     * Auto-place item w {@link GridInventory} (no layout constraint).
     * Limitowane tylko gridowymi bounds.
     */
    public static int[] findSpot(GridInventory inventory, GridItem item) {
        for (int pass = 0; pass < 2; pass++) {
            for (int y = 0; y < inventory.getHeight(); y++) {
                for (int x = 0; x < inventory.getWidth(); x++) {
                    if (inventory.canPlace(item, x, y)) {
                        return new int[]{x, y};
                    }
                }
            }
            if (pass == 0) item.rotate();
        }
        item.rotate();
        return null;
    }

    /**
     * Auto-place item w {@link GridInventory} limitowanym przez {@link SlotLayout}.
     * layout empty = wszystkie cells dozwolone.
     */
    public static int[] findSpotWithLayout(GridInventory inventory, List<SlotLayout> layout, GridItem item) {
        for (int pass = 0; pass < 2; pass++) {
            for (int y = 0; y < inventory.getHeight(); y++) {
                for (int x = 0; x < inventory.getWidth(); x++) {
                    // These effectively final copies are needed for the lambda below.
                    final int cx = x;
                    final int cy = y;
                    // With an empty layout every cell is allowed. Otherwise the whole footprint at
                    // (x, y) must fit inside at least one slot region.
                    boolean inLayout = layout.isEmpty()
                            || layout.stream().anyMatch(s -> s.contains(cx, cy, item.getWidth(), item.getHeight()));
                    if (inLayout && inventory.canPlace(item, x, y)) {
                        return new int[]{x, y};
                    }
                }
            }
            if (pass == 0) item.rotate();
        }
        item.rotate();
        return null;
    }
}
