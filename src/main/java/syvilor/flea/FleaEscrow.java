/*
 * Moves items between a grid inventory and the market. The withdraw methods remove units from a
 * stash and hand back a one-unit copy as the item template. The deposit methods rebuild stacks
 * from such a template and place them into a grid. countMatching and withdrawMatching treat every
 * stack with the same item and components as the stack at the start cell as one pool, and callers
 * must track the quantity beside the returned template.
 */
package syvilor.flea;

import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class FleaEscrow {
    private FleaEscrow() {}

    public static ItemStack withdrawFromStash(GridInventory stash, int startX, int startY, int quantity) {
        // Returns null and leaves the stash untouched for a non-positive quantity, an empty cell,
        // or a stack holding fewer units than asked.
        if (quantity <= 0) return null;
        PlacedItem placed = stash.getItemAt(startX, startY);
        if (placed == null) return null;
        ItemStack stack = placed.getItem().getStack();
        if (stack.isEmpty() || stack.getCount() < quantity) return null;

        // The copy is taken before the count is reduced, so the template keeps the item's
        // components even when the whole stack is removed.
        ItemStack prototype = stack.copy();
        prototype.setCount(1);

        int remaining = stack.getCount() - quantity;
        if (remaining <= 0) {
            stash.removeItem(placed);
        } else {
            stack.setCount(remaining);
        }
        return prototype;
    }

    public static int countMatching(GridInventory stash, int startX, int startY) {
        PlacedItem root = stash.getItemAt(startX, startY);
        if (root == null) return 0;
        ItemStack target = root.getItem().getStack();
        if (target.isEmpty()) return 0;
        int total = 0;
        for (PlacedItem placed : stash.getItems()) {
            ItemStack candidate = placed.getItem().getStack();
            if (matches(target, candidate)) total += candidate.getCount();
        }
        return total;
    }

    public static ItemStack withdrawMatching(GridInventory stash, int startX, int startY, int quantity) {
        if (quantity <= 0) return null;
        PlacedItem root = stash.getItemAt(startX, startY);
        if (root == null) return null;
        ItemStack target = root.getItem().getStack();
        if (target.isEmpty()) return null;

        List<PlacedItem> matches = new ArrayList<>();
        // The root goes first so units are drawn from the chosen cell before other matching
        // stacks, which follow in the order getItems lists them.
        matches.add(root);
        for (PlacedItem placed : stash.getItems()) {
            if (placed == root) continue;
            ItemStack candidate = placed.getItem().getStack();
            if (matches(target, candidate)) matches.add(placed);
        }

        int total = 0;
        for (PlacedItem placed : matches) total += placed.getItem().getStack().getCount();
        // The total is checked before any stack is touched, so a short pool leaves the stash
        // unchanged.
        if (total < quantity) return null;

        ItemStack prototype = target.copy();
        prototype.setCount(1);

        int remaining = quantity;
        for (PlacedItem placed : matches) {
            if (remaining <= 0) break;
            ItemStack candidate = placed.getItem().getStack();
            int take = Math.min(remaining, candidate.getCount());
            remaining -= take;
            // Example: asking for 30 with a root of 20 and another stack of 15 removes the root
            // and cuts the second stack to 5.
            if (take >= candidate.getCount()) {
                stash.removeItem(placed);
            } else {
                candidate.setCount(candidate.getCount() - take);
            }
        }
        return prototype;
    }

    private static boolean matches(ItemStack target, ItemStack candidate) {
        if (candidate.isEmpty()) return false;
        return ItemStack.isSameItemSameComponents(target, candidate);
    }

    public static boolean deposit(GridInventory grid, ItemStack prototype, int quantity) {
        List<PlacedItem> placed = new ArrayList<>();
        int done = depositUnits(grid, prototype, quantity, placed);
        // If not every unit fits, the chunks already placed are removed again, so deposit places
        // either all units or none.
        if (done == quantity) return true;
        for (PlacedItem item : placed) grid.removeItem(item);
        return false;
    }

    public static int depositPartial(GridInventory grid, ItemStack prototype, int quantity) {
        return depositUnits(grid, prototype, quantity, new ArrayList<>());
    }

    private static int depositUnits(GridInventory grid, ItemStack prototype, int quantity, List<PlacedItem> placedOut) {
        if (prototype == null || prototype.isEmpty() || quantity <= 0) return 0;

        // Each chunk is at most one max stack, so 150 units with a max of 64 are placed as 64, 64
        // and 22, each chunk sized by the registry.
        int chunkSize = Math.max(1, prototype.getMaxStackSize());
        int placedUnits = 0;
        while (placedUnits < quantity) {
            int chunk = Math.min(quantity - placedUnits, chunkSize);
            ItemStack chunkStack = prototype.copy();
            chunkStack.setCount(chunk);
            GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(chunkStack);
            GridItem grid_item = new GridItem(chunkStack, size.width(), size.height());
            PlacedItem slot = placeFirstAvailable(grid, grid_item);
            // Stops at the first chunk that finds no space and reports only the units placed so
            // far; depositPartial keeps those units.
            if (slot == null) break;
            placedOut.add(slot);
            placedUnits += chunk;
        }
        return placedUnits;
    }

    private static PlacedItem placeFirstAvailable(GridInventory grid, GridItem item) {
        // Scans row by row from the top-left and takes the first position where canPlace allows
        // the item.
        for (int y = 0; y < grid.getHeight(); y++) {
            for (int x = 0; x < grid.getWidth(); x++) {
                if (grid.canPlace(item, x, y)) {
                    PlacedItem placed = new PlacedItem(item, x, y);
                    return grid.placeItem(placed) ? placed : null;
                }
            }
        }
        return null;
    }
}
