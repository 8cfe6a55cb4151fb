/*
 * Static helpers for the stash GUI that work out how much of an item can be split off, decide
 * whether and how two stacks merge under per-currency caps, and find grid cells for items in a
 * plain grid, a stash area or a tactical rig. Currency items keep their value in a data component
 * rather than in the stack count, so each merge and size rule branches on currency type. canMerge
 * checks caps before a target is picked, while canMergeWithRubles ignores caps and leaves doMerge
 * to move only what fits. The spot finders may leave the passed GridItem rotated, and fitsInRig
 * reads the client-side character data.
 */
package syvilor.gui.stash;

import syvilor.character.data.ClientPlayerData;
import syvilor.component.ModDataComponents;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.ModItems;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigSlot;
import syvilor.items.equipment.rigs.RigUtils;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Slim inventory logic: size calculation, merge rules, and spot-finding. */
public class InventoryUtils {

    // ==================== SIZE ====================

    public static int getSplitMaxAmount(PlacedItem splitItem) {
        // A null item yields 0. For currency items the split size is the stored amount, and a
        // stack without the component counts as 0.
        if (splitItem == null) return 0;
        ItemStack stack = splitItem.getItem().getStack();
        if (stack.is(ModItems.RUB.get())) {
            return stack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
        } else if (stack.is(ModItems.USD.get())) {
            return stack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
        } else if (stack.is(ModItems.EUR.get())) {
            return stack.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
        } else if (stack.is(ModItems.BSCOIN.get())) {
            return stack.getOrDefault(ModDataComponents.BS_COIN_AMOUNT.get(), 0);
        } else {
            // Every other item splits by its plain stack count.
            return stack.getCount();
        }
    }

    // ==================== MERGE ====================

    public static boolean canMerge(ItemStack source, ItemStack target) {
        // An empty target never accepts a merge, and the item types must match exactly.
        if (target.isEmpty()) return false;
        if (!source.is(target.getItem())) return false;
        // The caps are 1,000,000 for rubles, 50,000 for USD and EUR, and 10,000 for BSCOIN. Only
        // the target's amount is checked, so a ruble target at 999,999 still accepts any source,
        // and the amount that actually moves is clamped later.
        if (source.is(ModItems.RUB.get())) {
            int targetAmount = target.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
            return targetAmount < 1000000;
        }
        if (source.is(ModItems.USD.get())) {
            int targetAmount = target.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
            return targetAmount < 50000;
        }
        if (source.is(ModItems.EUR.get())) {
            int targetAmount = target.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
            return targetAmount < 50000;
        }
        if (source.is(ModItems.BSCOIN.get())) {
            int targetAmount = target.getOrDefault(ModDataComponents.BS_COIN_AMOUNT.get(), 0);
            return targetAmount < 10000;
        }
        // Ordinary items merge while the target's count is below its max stack size.
        return target.getCount() < target.getMaxStackSize();
    }

    /**
     * Returns the first item in getItems order that canMerge accepts. It returns null when the
     * inventory is null, the stack is null or empty, or nothing matches.
     */
    public static PlacedItem findMergeTarget(GridInventory inv, ItemStack sourceStack) {
        if (inv == null || sourceStack == null || sourceStack.isEmpty()) return null;
        for (PlacedItem placed : inv.getItems()) {
            if (canMerge(sourceStack, placed.getItem().getStack())) return placed;
        }
        return null;
    }

    /**
     * Scans pocket indexes 0 through 3 and returns the first index that can merge, or -1.
     */
    public static int findMergeTargetSlot(PocketInventory pocket, PlacedItem source) {
        if (pocket == null || source == null) return -1;
        // Only 1x1 items can merge into a pocket, so any larger item returns -1 at once.
        if (source.getItem().getWidth() != 1 || source.getItem().getHeight() != 1) return -1;
        ItemStack sourceStack = source.getItem().getStack();
        for (int i = 0; i < 4; i++) {
            PlacedItem placed = pocket.getItem(i);
            if (placed != null && canMerge(sourceStack, placed.getItem().getStack())) return i;
        }
        return -1;
    }

    // ==================== RIG FIT ====================

    public static boolean fitsInRig(int rigX, int rigY, PlacedItem item) {
        // Returns false when there is no rig slot, the slot is empty, or the equipped stack is not
        // a RigItem.
        EquipmentSlotData rigSlot = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (rigSlot == null || rigSlot.isEmpty()) return false;
        ItemStack rigStack = rigSlot.getItem().getItem().getStack();
        if (!(rigStack.getItem() instanceof RigItem rigItem)) return false;
        // Checks only that the footprint lies within the rig layout's slots. It does not check
        // whether those cells are already occupied.
        return RigUtils.fitsInLayout(rigItem.getLayout(), rigX, rigY, item.getItem().getWidth(), item.getItem().getHeight());
    }

    // ==================== FIND SPOT ====================

    public static int[] findFirstEmptySpot(GridInventory inv, GridItem item) {
        // The scan runs row by row, left to right, so the result {x, y} is the topmost cell, then
        // the leftmost, that fits.
        for (int y = 0; y < inv.getHeight(); y++)
            for (int x = 0; x < inv.getWidth(); x++)
                if (inv.canPlace(item, x, y)) return new int[]{x, y};
        // The second pass tries the rotated item. If it succeeds, the item stays rotated, and the
        // caller must place it in that orientation.
        item.rotate();
        for (int y = 0; y < inv.getHeight(); y++)
            for (int x = 0; x < inv.getWidth(); x++)
                if (inv.canPlace(item, x, y)) return new int[]{x, y};
        // On failure rotate is called again before returning null. With a two-state rotate this
        // restores the original orientation.
        item.rotate();
        return null;
    }

    /** Same as findFirstEmptySpot but searches only the given number of columns and rows. */
    public static int[] findFirstEmptySpotInStash(GridInventory stash, GridItem item, int cols, int rows) {
        // The scan is bounded by cols and rows, not by the stash's own size, so cells beyond those
        // limits are never tried.
        for (int y = 0; y < rows; y++)
            for (int x = 0; x < cols; x++)
                if (stash.canPlace(item, x, y)) return new int[]{x, y};
        item.rotate();
        for (int y = 0; y < rows; y++)
            for (int x = 0; x < cols; x++)
                if (stash.canPlace(item, x, y)) return new int[]{x, y};
        item.rotate();
        return null;
    }

    /**
     * A cell is accepted only if the footprint fits the rig layout's slot shapes and canPlace
     * finds the cells free.
     */
    public static int[] findSpotInRig(GridInventory rigInv, List<RigSlot> layout, GridItem item) {
        for (int y = 0; y < rigInv.getHeight(); y++)
            for (int x = 0; x < rigInv.getWidth(); x++)
                if (RigUtils.fitsInLayout(layout, x, y, item.getWidth(), item.getHeight()) && rigInv.canPlace(item, x, y))
                    return new int[]{x, y};
        // The rotation handling is the same as in findFirstEmptySpot: the item is left rotated on
        // a rotated match and rotated back on failure.
        item.rotate();
        for (int y = 0; y < rigInv.getHeight(); y++)
            for (int x = 0; x < rigInv.getWidth(); x++)
                if (RigUtils.fitsInLayout(layout, x, y, item.getWidth(), item.getHeight()) && rigInv.canPlace(item, x, y))
                    return new int[]{x, y};
        item.rotate();
        return null;
    }

    /**
     * Each candidate's position is tested with the incoming item's width and height. This keeps
     * the incoming footprint at that spot inside the layout.
     */
    public static PlacedItem findMergeTargetInRig(GridInventory rigInv, List<RigSlot> layout, GridItem gridItem) {
        if (rigInv == null) return null;
        for (PlacedItem placed : rigInv.getItems()) {
            if (canMerge(gridItem.getStack(), placed.getItem().getStack())
                    && RigUtils.fitsInLayout(layout, placed.getGridX(), placed.getGridY(), gridItem.getWidth(), gridItem.getHeight()))
                return placed;
        }
        return null;
    }

    // ==================== MERGE WITH RUBLES ====================

    /** canMerge variant without stack-limit checks; rubles mode accepts any ruble target. */
    public static boolean canMergeWithRubles(ItemStack source, ItemStack target, boolean isRubles) {
        // The limits are not checked here, so a full target can still pass and doMerge then
        // returns false.
        if (target.isEmpty()) return false;
        // In rubles mode any ruble target is accepted, whatever the source item is.
        if (isRubles && target.is(ModItems.RUB.get())) return true;
        if (source.is(ModItems.USD.get()) && target.is(ModItems.USD.get())) return true;
        if (source.is(ModItems.EUR.get()) && target.is(ModItems.EUR.get())) return true;
        if (source.is(ModItems.BSCOIN.get()) && target.is(ModItems.BSCOIN.get())) return true;
        // Otherwise the item types must simply match.
        return source.is(target.getItem());
    }

    /** Do the actual merge, handling rubles specially.
     *  @param removeTarget callback run when the source has been fully absorbed. */
    public static boolean doMerge(ItemStack source, ItemStack target, boolean isRubles, Runnable removeTarget) {
        // Rubles mode reads RUB_AMOUNT from both stacks. For example, a target at 999,500 and a
        // source of 2,000 give free 500 and transfer 500. The target becomes 1,000,000, the source
        // keeps 1,500, and the method returns true without running the callback.
        if (isRubles) {
            int sourceAmt = source.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
            int targetAmt = target.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
            int maxPerStack = 1000000;
            int free = maxPerStack - targetAmt;
            int transfer = Math.min(free, sourceAmt);
            // A full target or an empty source returns false and changes neither stack.
            if (transfer <= 0) return false;
            target.set(ModDataComponents.RUB_AMOUNT.get(), targetAmt + transfer);
            sourceAmt -= transfer;
            // Once the source reaches 0 its amount is stored as 0 and removeTarget runs. This is
            // the only case in which the callback fires.
            if (sourceAmt <= 0) {
                source.set(ModDataComponents.RUB_AMOUNT.get(), 0);
                removeTarget.run();
            } else {
                source.set(ModDataComponents.RUB_AMOUNT.get(), sourceAmt);
            }
            return true;
        }
        // Non-rubles: try special component merges first
        if (source.is(ModItems.USD.get()) && target.is(ModItems.USD.get())) {
            int sourceAmt = source.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
            int targetAmt = target.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
            int free = 50000 - targetAmt;
            int transfer = Math.min(free, sourceAmt);
            if (transfer <= 0) return false;
            target.set(ModDataComponents.USD_AMOUNT.get(), targetAmt + transfer);
            sourceAmt -= transfer;
            if (sourceAmt <= 0) { source.set(ModDataComponents.USD_AMOUNT.get(), 0); removeTarget.run(); }
            else source.set(ModDataComponents.USD_AMOUNT.get(), sourceAmt);
            return true;
        }
        // EUR uses the same steps with a 50,000 cap.
        if (source.is(ModItems.EUR.get()) && target.is(ModItems.EUR.get())) {
            int sourceAmt = source.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
            int targetAmt = target.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
            int free = 50000 - targetAmt;
            int transfer = Math.min(free, sourceAmt);
            if (transfer <= 0) return false;
            target.set(ModDataComponents.EUR_AMOUNT.get(), targetAmt + transfer);
            sourceAmt -= transfer;
            if (sourceAmt <= 0) { source.set(ModDataComponents.EUR_AMOUNT.get(), 0); removeTarget.run(); }
            else source.set(ModDataComponents.EUR_AMOUNT.get(), sourceAmt);
            return true;
        }
        // BSCOIN uses the same steps with a 10,000 cap.
        if (source.is(ModItems.BSCOIN.get()) && target.is(ModItems.BSCOIN.get())) {
            int sourceAmt = source.getOrDefault(ModDataComponents.BS_COIN_AMOUNT.get(), 0);
            int targetAmt = target.getOrDefault(ModDataComponents.BS_COIN_AMOUNT.get(), 0);
            int free = 10000 - targetAmt;
            int transfer = Math.min(free, sourceAmt);
            if (transfer <= 0) return false;
            target.set(ModDataComponents.BS_COIN_AMOUNT.get(), targetAmt + transfer);
            sourceAmt -= transfer;
            if (sourceAmt <= 0) { source.set(ModDataComponents.BS_COIN_AMOUNT.get(), 0); removeTarget.run(); }
            else source.set(ModDataComponents.BS_COIN_AMOUNT.get(), sourceAmt);
            return true;
        }
        // Default: count-based merge
        int free = target.getMaxStackSize() - target.getCount();
        int transfer = Math.min(free, source.getCount());
        if (transfer <= 0) return false;
        target.setCount(target.getCount() + transfer);
        source.setCount(source.getCount() - transfer);
        // removeTarget runs only when the source count hits zero.
        if (source.getCount() <= 0) removeTarget.run();
        return true;
    }
}
