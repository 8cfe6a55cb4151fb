/*
 * Checks whether a grid stash holds enough of each item in a cost list, and removes those items,
 * searching recursively through any rig, backpack, pouch or stash container inside the stash. RUB,
 * USD and EUR are measured by the amount stored in their data component, not by stack count; all
 * other items are measured by stack count. Counting (canAfford, countInStash, countInStack) only
 * reads. Deduction edits stacks in place, removes fully used ones and writes each changed
 * container back through saveInnerInventory.
 */
package syvilor.inventory.grid;

import syvilor.component.ModDataComponents;
import syvilor.items.ModItems;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.tool.StashContainerItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;

public final class StashCostUtil {
    private StashCostUtil() {}

    /**
     * For a currency, the requirement is the component amount, defaulting to 0 when unset. For
     * example, a RUB stack of count 1 with RUB_AMOUNT 5000 requires 5000. Any other item requires
     * its stack count.
     */
    public static int getRequiredCount(ItemStack stack) {
        if (stack.is(ModItems.RUB.get())) return stack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
        if (stack.is(ModItems.USD.get())) return stack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
        if (stack.is(ModItems.EUR.get())) return stack.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
        return stack.getCount();
    }

    /**
     * Each cost entry is checked on its own against the whole stash, so two entries naming the
     * same item are not added together. An empty cost list returns true.
     */
    public static boolean canAfford(GridInventory stash, List<ItemStack> cost, RegistryAccess registryAccess) {
        for (ItemStack required : cost) {
            int total = countInStash(stash, required, registryAccess);
            if (total < getRequiredCount(required)) return false;
        }
        return true;
    }

    /**
     * The currency flags are computed once here and passed down, so each recursive level does not
     * re-test the required stack.
     */
    public static int countInStash(GridInventory stash, ItemStack required, RegistryAccess registryAccess) {
        boolean isRub = required.is(ModItems.RUB.get());
        boolean isUsd = required.is(ModItems.USD.get());
        boolean isEur = required.is(ModItems.EUR.get());
        int total = 0;
        for (PlacedItem placed : stash.getItems()) {
            total += countInStack(placed.getItem().getStack(), required, isRub, isUsd, isEur, registryAccess);
        }
        return total;
    }

    /**
     * Counts the stack itself and then anything inside it. For example, a backpack holding RUB
     * stacks of 1000 and 500 and a pouch with 250 RUB gives 1750. For currencies only the currency
     * type is compared; for other items the item is compared and components are ignored.
     */
    public static int countInStack(ItemStack stack, ItemStack required, boolean isRub, boolean isUsd, boolean isEur, RegistryAccess registryAccess) {
        if (stack.isEmpty()) return 0;
        int count = 0;
        if (isRub) {
            if (stack.is(ModItems.RUB.get())) count += stack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
        } else if (isUsd) {
            if (stack.is(ModItems.USD.get())) count += stack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
        } else if (isEur) {
            if (stack.is(ModItems.EUR.get())) count += stack.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
        } else {
            if (stack.is(required.getItem())) count += stack.getCount();
        }
        // The recursion follows containers to any depth, loading each inner inventory from its
        // stack's stored data.
        GridInventory inv = getInnerInventory(stack, registryAccess);
        if (inv != null) {
            for (PlacedItem inner : inv.getItems())
                count += countInStack(inner.getItem().getStack(), required, isRub, isUsd, isEur, registryAccess);
        }
        return count;
    }

    /**
     * Returns null for any stack that is not one of the four container kinds. Rigs, backpacks and
     * pouches are built from their item's grid size; stash containers load their own inventory.
     */
    public static GridInventory getInnerInventory(ItemStack stack, RegistryAccess registryAccess) {
        if (stack.getItem() instanceof RigItem rig) {
            return RigUtils.getInventory(stack, rig.getGridWidth(), rig.getGridHeight(), registryAccess);
        }
        if (stack.getItem() instanceof BackpackItem bp) {
            return BackpackUtils.getInventory(stack, bp.getGridWidth(), bp.getGridHeight(), registryAccess);
        }
        if (stack.getItem() instanceof PouchItem pouch) {
            return PouchUtils.getInventory(stack, pouch.getGridWidth(), pouch.getGridHeight(), registryAccess);
        }
        if (stack.getItem() instanceof StashContainerItem sc) {
            return sc.loadInventory(stack, registryAccess);
        }
        return null;
    }

    /**
     * Writes an edited inner inventory back onto its stack. A stack that is not a container is
     * left unchanged.
     */
    public static void saveInnerInventory(ItemStack stack, GridInventory inner, RegistryAccess registryAccess) {
        if (stack.getItem() instanceof RigItem) {
            RigUtils.saveInventory(stack, inner, registryAccess);
        } else if (stack.getItem() instanceof BackpackItem) {
            BackpackUtils.saveInventory(stack, inner, registryAccess);
        } else if (stack.getItem() instanceof PouchItem) {
            PouchUtils.saveInventory(stack, inner, registryAccess);
        } else if (stack.getItem() instanceof StashContainerItem sc) {
            sc.persistInventory(stack, inner, registryAccess);
        }
    }

    /**
     * Processes entries in list order and returns false at the first entry that cannot be fully
     * covered. Entries after it are not processed, and entries before it remain deducted.
     */
    public static boolean deductItems(GridInventory stash, List<ItemStack> cost, RegistryAccess registryAccess) {
        for (ItemStack required : cost) {
            if (required.is(ModItems.RUB.get())) {
                if (!deductCurrency(stash, ModItems.RUB.get(), getRequiredCount(required), registryAccess)) return false;
            } else if (required.is(ModItems.USD.get())) {
                if (!deductCurrency(stash, ModItems.USD.get(), getRequiredCount(required), registryAccess)) return false;
            } else if (required.is(ModItems.EUR.get())) {
                if (!deductCurrency(stash, ModItems.EUR.get(), getRequiredCount(required), registryAccess)) return false;
            } else {
                if (!deductRegularItem(stash, required, registryAccess)) return false;
            }
        }
        return true;
    }

    /**
     * Iterates over a snapshot of the stash items. Whole stacks that are used up are only queued
     * for removal, while the last stack needed is reduced in place. For example, to take 700 from
     * stacks of 500 and 300, the 500 stack is queued, the 300 stack becomes 100, and the queued
     * removals run only when the full amount was found.
     */
    private static boolean deductCurrency(GridInventory stash, net.minecraft.world.item.Item currencyItem, int amount, RegistryAccess registryAccess) {
        int remaining = amount;
        List<PlacedItem> toRemove = new ArrayList<>();
        for (PlacedItem placed : List.copyOf(stash.getItems())) {
            if (remaining <= 0) break;
            ItemStack stack = placed.getItem().getStack();
            if (stack.is(currencyItem)) {
                int current = getCurrencyAmount(stack);
                // A currency stack with zero or no amount is skipped and stays in the stash.
                if (current <= 0) continue;
                if (current > remaining) {
                    setCurrencyAmount(stack, current - remaining);
                    remaining = 0;
                } else {
                    remaining -= current;
                    toRemove.add(placed);
                }
                // A matching currency stack is never also searched as a container.
                continue;
            }
            GridInventory inner = getInnerInventory(stack, registryAccess);
            if (inner != null) {
                // The nested call takes at most what is still needed and reports what it took. The
                // container is saved back only when something changed.
                int deducted = deductCurrencyFromInner(inner, currencyItem, remaining, registryAccess);
                remaining -= deducted;
                if (deducted > 0) saveInnerInventory(stack, inner, registryAccess);
            }
        }
        if (remaining > 0) return false;
        for (PlacedItem placed : toRemove) stash.removeItem(placed);
        return true;
    }

    /**
     * Returns the amount actually taken, which may be less than requested. Consumed stacks are
     * removed here without condition, because the caller accounts for partial results through the
     * return value.
     */
    private static int deductCurrencyFromInner(GridInventory inner, net.minecraft.world.item.Item currencyItem, int amount, RegistryAccess registryAccess) {
        int remaining = amount;
        List<PlacedItem> toRemove = new ArrayList<>();
        for (PlacedItem placed : List.copyOf(inner.getItems())) {
            if (remaining <= 0) break;
            ItemStack stack = placed.getItem().getStack();
            if (stack.is(currencyItem)) {
                int current = getCurrencyAmount(stack);
                if (current <= 0) continue;
                if (current > remaining) {
                    setCurrencyAmount(stack, current - remaining);
                    remaining = 0;
                } else {
                    remaining -= current;
                    toRemove.add(placed);
                }
                continue;
            }
            GridInventory nested = getInnerInventory(stack, registryAccess);
            if (nested != null) {
                int deducted = deductCurrencyFromInner(nested, currencyItem, remaining, registryAccess);
                remaining -= deducted;
                if (deducted > 0) saveInnerInventory(stack, nested, registryAccess);
            }
        }
        for (PlacedItem placed : toRemove) inner.removeItem(placed);
        return amount - remaining;
    }

    /**
     * Falls back to stack count for non-currency stacks, matching getRequiredCount.
     */
    private static int getCurrencyAmount(ItemStack stack) {
        if (stack.is(ModItems.RUB.get())) return stack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
        if (stack.is(ModItems.USD.get())) return stack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
        if (stack.is(ModItems.EUR.get())) return stack.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
        return stack.getCount();
    }

    /**
     * A stack that is not a currency is left unchanged.
     */
    private static void setCurrencyAmount(ItemStack stack, int amount) {
        if (stack.is(ModItems.RUB.get())) stack.set(ModDataComponents.RUB_AMOUNT.get(), amount);
        else if (stack.is(ModItems.USD.get())) stack.set(ModDataComponents.USD_AMOUNT.get(), amount);
        else if (stack.is(ModItems.EUR.get())) stack.set(ModDataComponents.EUR_AMOUNT.get(), amount);
    }

    /**
     * Matches by item alone, so components on the required stack are ignored. Stacks are reduced
     * in place with shrink, following the same queue-then-remove order as deductCurrency.
     */
    private static boolean deductRegularItem(GridInventory stash, ItemStack required, RegistryAccess registryAccess) {
        int remaining = required.getCount();
        List<PlacedItem> toRemove = new ArrayList<>();
        for (PlacedItem placed : List.copyOf(stash.getItems())) {
            if (remaining <= 0) break;
            ItemStack stack = placed.getItem().getStack();
            if (stack.is(required.getItem())) {
                int count = stack.getCount();
                if (count > remaining) {
                    stack.shrink(remaining);
                    remaining = 0;
                } else {
                    remaining -= count;
                    toRemove.add(placed);
                }
                continue;
            }
            GridInventory inner = getInnerInventory(stack, registryAccess);
            if (inner != null) {
                int deducted = deductRegularFromInner(inner, required, remaining, registryAccess);
                remaining -= deducted;
                if (deducted > 0) saveInnerInventory(stack, inner, registryAccess);
            }
        }
        if (remaining > 0) return false;
        for (PlacedItem placed : toRemove) stash.removeItem(placed);
        return true;
    }

    /**
     * The regular-item counterpart of deductCurrencyFromInner: it returns the count taken and
     * recurses into nested containers.
     */
    private static int deductRegularFromInner(GridInventory inner, ItemStack required, int amount, RegistryAccess registryAccess) {
        int remaining = amount;
        List<PlacedItem> toRemove = new ArrayList<>();
        for (PlacedItem placed : List.copyOf(inner.getItems())) {
            if (remaining <= 0) break;
            ItemStack stack = placed.getItem().getStack();
            if (stack.is(required.getItem())) {
                int count = stack.getCount();
                if (count > remaining) {
                    stack.shrink(remaining);
                    remaining = 0;
                } else {
                    remaining -= count;
                    toRemove.add(placed);
                }
                continue;
            }
            GridInventory nested = getInnerInventory(stack, registryAccess);
            if (nested != null) {
                int deducted = deductRegularFromInner(nested, required, remaining, registryAccess);
                remaining -= deducted;
                if (deducted > 0) saveInnerInventory(stack, nested, registryAccess);
            }
        }
        for (PlacedItem placed : toRemove) inner.removeItem(placed);
        return amount - remaining;
    }
}
