/*
 * Keeps items on a grid of fixed width whose height can only grow. Each item is recorded in an
 * ordered list and, in a map, under every cell it covers. Placement and removal keep both in step,
 * and addItem finds the first free spot. saveNBT and loadNBT rebuild the whole grid, while
 * applyDelta patches it. The currency adders top up existing stacks before adding new ones.
 */
package syvilor.inventory.grid;

import syvilor.items.currency.RublesItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class GridInventory {

    private final int width;
    /**
     * The height is not final because growHeight can raise it; nothing here lowers it.
     */
    private int height;

    /**
     * Keyed by cellKey; a W×H item appears under W·H keys, all holding the same PlacedItem
     * instance.
     */
    private final Map<Long, PlacedItem> occupiedCells = new HashMap<>();
    /**
     * Kept in placement order; saveNBT writes items in this order, and loadNBT places entries
     * again in the same order.
     */
    private final List<PlacedItem> items = new ArrayList<>();

    public GridInventory(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public List<PlacedItem> getItems() {
        return items;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void growHeight(int newHeight) {
        // Heights smaller than or equal to the current one are ignored.
        if (newHeight <= this.height)
            return;

        this.height = newHeight;
    }

    // =========================
    // CAN PLACE
    // =========================
    public boolean canPlace(GridItem item, int startX, int startY) {

        if (startX < 0 || startY < 0)
            return false;

        // Bounds use the current, rotation-aware size: in a 10-wide grid a 2-wide item fits at x 8
        // (8 + 2 = 10) but not at x 9.
        if (startX + item.getWidth() > width)
            return false;

        if (startY + item.getHeight() > height)
            return false;

        // Any occupied cell fails the check, even one held by the same item; canPlaceIgnoring
        // covers that case.
        for (int x = 0; x < item.getWidth(); x++) {
            for (int y = 0; y < item.getHeight(); y++) {

                if (occupiedCells.containsKey(
                        cellKey(startX + x, startY + y))) {
                    return false;
                }
            }
        }

        return true;
    }

    // =========================
    // PLACE
    // =========================
    public boolean placeItem(PlacedItem placedItem) {

        if (!canPlace(placedItem.getItem(),
                placedItem.getGridX(),
                placedItem.getGridY())) {
            return false;
        }

        // 🔥 Ако вече съществува → първо го изтриваме
        items.remove(placedItem);

        // Every covered cell maps to this instance, which removeItem later finds by reference.
        for (int x = 0; x < placedItem.getItem().getWidth(); x++) {
            for (int y = 0; y < placedItem.getItem().getHeight(); y++) {

                occupiedCells.put(
                        cellKey(
                                placedItem.getGridX() + x,
                                placedItem.getGridY() + y
                        ),
                        placedItem
                );
            }
        }

        items.add(placedItem);
        return true;
    }

    // =========================
    // REMOVE
    // =========================
    public void removeItem(PlacedItem placedItem) {

        // Matches by reference over all cells instead of working out the footprint again, so it
        // still works after the item's position or rotation has changed; an item that is not on
        // the grid changes nothing.
        occupiedCells.entrySet().removeIf(entry -> entry.getValue() == placedItem);

        items.remove(placedItem);
    }

    public void clear() {
        items.clear();
        occupiedCells.clear();
    }

    public PlacedItem getItemAt(int x, int y) {

        // Returns the item covering the cell, which need not be anchored there; cells out of range
        // give null.
        if (x < 0 || y < 0 || x >= width || y >= height)
            return null;

        return occupiedCells.get(cellKey(x, y));
    }

    // =========================
    // SAVE
    // =========================
    public CompoundTag saveNBT(HolderLookup.Provider provider) {

        CompoundTag tag = new CompoundTag();
        ListTag itemsTag = new ListTag();

        for (PlacedItem placedItem : items) {

            // Items with empty stacks are not written, so they vanish on the next load.
            if (placedItem.getItem().getStack().isEmpty()) continue;

            CompoundTag itemTag = new CompoundTag();

            itemTag.put(
                    "stack",
                    placedItem.getItem().getStack().save(provider)
            );

            itemTag.putInt("x", placedItem.getGridX());
            itemTag.putInt("y", placedItem.getGridY());

            boolean itemRotated = placedItem.getItem().isRotated();
            // w and h hold the unrotated size: a 2×3 item rotated to 3 wide saves w = 2 and h = 3,
            // and loadNBT rotates it back.
            itemTag.putInt("w", itemRotated ? placedItem.getItem().getHeight() : placedItem.getItem().getWidth());
            itemTag.putBoolean("rotated", itemRotated);

            // Запазваме динамично подавана размерност
            itemTag.putInt("h", itemRotated ? placedItem.getItem().getWidth() : placedItem.getItem().getHeight());

            itemsTag.add(itemTag);
        }

        tag.put("items", itemsTag);

        return tag;
    }

    // =========================
    // LOAD
    // =========================
    public void loadNBT(CompoundTag tag,
                        HolderLookup.Provider provider) {

        // Both structures are cleared before rebuilding, so no cell still points at an item from
        // the previous state.
        items.clear();
        occupiedCells.clear();

        ListTag itemsTag = tag.getList("items", 10);

        for (int i = 0; i < itemsTag.size(); i++) {

            CompoundTag itemTag = itemsTag.getCompound(i);

            ItemStack stack = ItemStack.parse(
                    provider,
                    itemTag.getCompound("stack")
            ).orElse(ItemStack.EMPTY);

            // Stacks that cannot be parsed are skipped instead of being placed as empty items.
            if (stack.isEmpty()) {
                continue;
            }

            GridItem gridItem = new GridItem(
                    stack,
                    itemTag.getInt("w"),
                    itemTag.getInt("h")
            );

            boolean shouldRotate = itemTag.getBoolean("rotated");
            if (shouldRotate) {
                gridItem.rotate();
            }

            PlacedItem placedItem = new PlacedItem(gridItem);

            placedItem.setGridPosition(
                    itemTag.getInt("x"),
                    itemTag.getInt("y")
            );

            // The result is not checked: an entry out of bounds, or one overlapping an entry
            // placed earlier in the list, is dropped.
            placeItem(placedItem);
        }
    }

    // =========================
    // DELTA APPLY (incremental sync)
    // =========================
    public void applyDelta(java.util.List<int[]> removedPositions, ListTag upsertItems, HolderLookup.Provider provider) {
        // Remove items by their anchor top-left positions
        for (int[] pos : removedPositions) {
            // getItemAt returns whatever covers the cell, so any covered cell removes the whole
            // item; empty cells are skipped.
            int x = pos[0], y = pos[1];
            PlacedItem existing = getItemAt(x, y);
            if (existing != null) {
                removeItem(existing);
            }
        }

        // Upsert items: remove any item at the target position, then place
        for (int i = 0; i < upsertItems.size(); i++) {
            CompoundTag itemTag = upsertItems.getCompound(i);
            int x = itemTag.getInt("x");
            int y = itemTag.getInt("y");

            // The existing item is removed before parsing, so an upsert with an empty or
            // unparseable stack acts as a removal.
            PlacedItem existing = getItemAt(x, y);
            if (existing != null) {
                removeItem(existing);
            }

            ItemStack stack = ItemStack.parse(provider, itemTag.getCompound("stack")).orElse(ItemStack.EMPTY);
            if (stack.isEmpty()) continue;

            GridItem gridItem = new GridItem(stack, itemTag.getInt("w"), itemTag.getInt("h"));
            if (itemTag.getBoolean("rotated")) {
                gridItem.rotate();
            }

            // Placement still fails silently if the new footprint overlaps an item anchored
            // elsewhere.
            placeItem(new PlacedItem(gridItem, x, y));
        }
    }

    // =========================
    // COMPACT ALGORITHM
    // =========================

    public boolean addItem(GridItem gridItem) {
        // Uses first fit, scanning rows from top to bottom and each row from left to right, in the
        // current rotation only; with cells (0,0) to (1,1) taken, a 1×1 item lands at (2,0).
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {

                if (canPlace(gridItem, x, y)) {
                    return placeItem(new PlacedItem(gridItem, x, y));
                }
            }
        }
        return false;
    }

    public boolean addRubles(int amount) {
        // The first phase tops up existing ruble stacks, in list order, to the cap of 1,000,000;
        // add never exceeds free, so the new amount cannot pass the cap.
        for (PlacedItem p : items) {
            ItemStack s = p.getItem().getStack();
            if (!s.is(syvilor.items.ModItems.RUB.get()))
                continue;

            int cur = s.getOrDefault(syvilor.component.ModDataComponents.RUB_AMOUNT.get(), 0);
            if (cur >= 1000000)
                continue;

            int free = 1000000 - cur;
            int add = Math.min(free, amount);
            s.set(syvilor.component.ModDataComponents.RUB_AMOUNT.get(), cur + add);
            amount -= add;

            // An amount of 0 returns true here, or after the loop below runs zero times.
            if (amount <= 0)
                return true;
        }

        // The second phase adds 1×1 stacks of at most the cap: 1,500,000 with one stack at 900,000
        // tops that stack up by 100,000, then adds stacks of 1,000,000 and 400,000.
        while (amount > 0) {
            int stackAmount = Math.min(amount, 1000000);

            boolean success = addItem(
                    new GridItem(
                            RublesItem.create(stackAmount),
                            1,
                            1
                    )
            );

            // Amounts already added stay in place when a new stack does not fit.
            if (!success)
                return false;

            amount -= stackAmount;
        }

        return true;
    }

    public boolean addUsd(int amount) {
        // Uses the same two-phase fill as addRubles, with a cap of 50,000 per stack.
        for (PlacedItem p : items) {
            ItemStack s = p.getItem().getStack();
            if (!s.is(syvilor.items.ModItems.USD.get()))
                continue;
            int cur = s.getOrDefault(syvilor.component.ModDataComponents.USD_AMOUNT.get(), 0);
            if (cur >= 50000)
                continue;
            int free = 50000 - cur;
            int add = Math.min(free, amount);
            s.set(syvilor.component.ModDataComponents.USD_AMOUNT.get(), cur + add);
            amount -= add;
            if (amount <= 0)
                return true;
        }
        while (amount > 0) {
            int stackAmount = Math.min(amount, 50000);
            boolean success = addItem(new GridItem(
                    syvilor.items.currency.USDItem.create(stackAmount), 1, 1));
            if (!success)
                return false;
            amount -= stackAmount;
        }
        return true;
    }

    public boolean addEur(int amount) {
        // Works the same as addUsd, for euro stacks.
        for (PlacedItem p : items) {
            ItemStack s = p.getItem().getStack();
            if (!s.is(syvilor.items.ModItems.EUR.get()))
                continue;
            int cur = s.getOrDefault(syvilor.component.ModDataComponents.EUR_AMOUNT.get(), 0);
            if (cur >= 50000)
                continue;
            int free = 50000 - cur;
            int add = Math.min(free, amount);
            s.set(syvilor.component.ModDataComponents.EUR_AMOUNT.get(), cur + add);
            amount -= add;
            if (amount <= 0)
                return true;
        }
        while (amount > 0) {
            int stackAmount = Math.min(amount, 50000);
            boolean success = addItem(new GridItem(
                    syvilor.items.currency.EURItem.create(stackAmount), 1, 1));
            if (!success)
                return false;
            amount -= stackAmount;
        }
        return true;
    }

    // =========================
    // HELPERS
    // =========================

    public boolean canPlaceIgnoring(GridItem item, int startX, int startY, PlacedItem ignore) {
        // Cells held by ignore count as free, so a move or rotation can be tested over the item's
        // own footprint; a null ignore behaves like canPlace.
        if (startX < 0 || startY < 0)
            return false;
        if (startX + item.getWidth() > width)
            return false;
        if (startY + item.getHeight() > height)
            return false;

        for (int x = 0; x < item.getWidth(); x++) {
            for (int y = 0; y < item.getHeight(); y++) {
                PlacedItem other = occupiedCells.get(cellKey(startX + x, startY + y));
                if (other != null && other != ignore)
                    return false;
            }
        }
        return true;
    }

    private static long cellKey(int x, int y) {
        // x fills the high 32 bits and y the low 32 bits, masked so that a negative y cannot
        // sign-extend; (1, 2) gives 0x0000000100000002, and each int pair maps to a distinct key.
        return (((long) x) << 32) ^ (y & 0xFFFFFFFFL);
    }
}
