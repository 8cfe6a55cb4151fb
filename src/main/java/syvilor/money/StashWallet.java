/*
 * Counts and moves currency held as items in a GridInventory stash. Each RUB, USD or EUR item
 * carries its value in a matching data component, and the count methods add those values into a
 * long across all placed stacks. withdraw consumes ruble stacks in list order and deposit hands
 * rubles to the stash. Both rely on count to check or measure the result.
 */
package syvilor.money;

import syvilor.component.ModDataComponents;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class StashWallet {
    private StashWallet() {}

    public static long count(GridInventory stash) {
        long total = 0;
        for (PlacedItem placed : stash.getItems()) {
            ItemStack stack = placed.getItem().getStack();
            if (stack.is(ModItems.RUB.get())) {
                // Stacks without the component count as 0. Summing into a long keeps several large
                // int amounts from overflowing.
                total += stack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
            }
        }
        return total;
    }

    // Dollars et euros : comptés séparément des roubles de count().
    public static long countUsd(GridInventory stash) {
        long total = 0;
        for (PlacedItem placed : stash.getItems()) {
            ItemStack stack = placed.getItem().getStack();
            if (stack.is(ModItems.USD.get())) {
                total += stack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
            }
        }
        return total;
    }

    public static long countEur(GridInventory stash) {
        long total = 0;
        for (PlacedItem placed : stash.getItems()) {
            ItemStack stack = placed.getItem().getStack();
            if (stack.is(ModItems.EUR.get())) {
                total += stack.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
            }
        }
        return total;
    }

    public static boolean has(GridInventory stash, long amount) {
        return amount <= 0 || count(stash) >= amount;
    }

    // Retire 'amount' roubles des piles (réduit les piles, supprime celles vidées).
    public static boolean withdraw(GridInventory stash, long amount) {
        if (amount <= 0) return true;
        // Because the total is checked first, a withdrawal either fully succeeds or changes
        // nothing.
        if (count(stash) < amount) return false;

        List<PlacedItem> emptied = new ArrayList<>();
        long remaining = amount;
        // Iterates over a copy of the item list, and emptied stacks are collected and removed only
        // after the loop. Example: with stacks of 300 and 500, withdrawing 600 takes the first
        // whole and removes it, and the second drops to 200.
        for (PlacedItem placed : new ArrayList<>(stash.getItems())) {
            if (remaining <= 0) break;
            ItemStack stack = placed.getItem().getStack();
            if (!stack.is(ModItems.RUB.get())) continue;
            int amt = stack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
            int take = (int) Math.min(amt, remaining);
            amt -= take;
            remaining -= take;
            if (amt <= 0) {
                emptied.add(placed);
            } else {
                stack.set(ModDataComponents.RUB_AMOUNT.get(), amt);
            }
        }
        for (PlacedItem placed : emptied) stash.removeItem(placed);
        return remaining <= 0;
    }

    // Dépose 'amount' de roubles. Retourne les roubles NON stockés (stash plein).
    public static long deposit(GridInventory stash, long amount) {
        if (amount <= 0) return 0;
        long remaining = amount;
        // Dépôt par tranches int ; un ajout partiel signifie que le stash est plein.
        while (remaining > 0) {
            // Example: 3,000,000,000 is sent as 2,147,483,647 and then 852,516,353. The count
            // difference shows how much addRubles actually stored, and a short chunk ends the loop
            // and returns the leftover.
            int chunk = (int) Math.min(remaining, Integer.MAX_VALUE);
            long before = count(stash);
            stash.addRubles(chunk);
            long accepted = count(stash) - before;
            remaining -= accepted;
            if (accepted < chunk) return remaining; // stash plein
        }
        return 0;
    }
}
