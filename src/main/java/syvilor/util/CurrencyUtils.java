package syvilor.util;

import syvilor.component.ModDataComponents;
import syvilor.items.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Utility class for BS Coin currency operations.
 * Handles checking balance, removing coins, and adding coins.
 */
public class CurrencyUtils {

    /**
     * Checks if the player has at least the specified amount of BS Coins (loose coins only, no inventory containers).
     */
    public static boolean hasBSCoin(ServerPlayer player, int requiredAmount) {
        // This sums the BS_COIN_AMOUNT component, not stack counts; a coin stack without the
        // component adds 0.
        int total = 0;
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(ModItems.BSCOIN.get())) {
                total += stack.getOrDefault(ModDataComponents.BS_COIN_AMOUNT.get(), 0);
                // The loop stops as soon as the sum suffices. A requiredAmount of 0 still returns
                // false when the player has no coin stack.
                if (total >= requiredAmount) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the specified amount of BS Coins from the player's loose coin stacks.
     * Returns false if the total was insufficient; coins found are removed either way.
     */
    public static boolean removeBSCoin(ServerPlayer player, int amountToRemove) {
        int remaining = amountToRemove;
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(ModItems.BSCOIN.get())) {
                int stackAmount = stack.getOrDefault(ModDataComponents.BS_COIN_AMOUNT.get(), 0);
                // A stack worth exactly the remaining amount is emptied rather than left holding a
                // value of 0.
                if (stackAmount <= remaining) {
                    remaining -= stackAmount;
                    stack.setCount(0);
                } else {
                    // Only the last stack touched is split; every earlier stack was emptied whole.
                    stack.set(ModDataComponents.BS_COIN_AMOUNT.get(), stackAmount - remaining);
                    remaining = 0;
                }
                if (remaining <= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds the specified amount of BS Coins to the player's inventory.
     * Drops the coin stack if the inventory is full.
     */
    public static void addBSCoin(ServerPlayer player, int amount) {
        ItemStack coinStack = new ItemStack(ModItems.BSCOIN.get());
        // The whole amount lives in this one stack's component, and the item count stays 1.
        coinStack.set(ModDataComponents.BS_COIN_AMOUNT.get(), amount);

        if (!player.getInventory().add(coinStack)) {
            // Whatever the inventory refuses is dropped near the player.
            player.drop(coinStack, false);
        }
    }
}
