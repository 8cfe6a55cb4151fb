/*
 * Carries a dollar amount in the USD_AMOUNT data component on a stack of exactly one item,
 * displayed as a dollar sign and a US-grouped number such as $1,250. create sets the amount and
 * removeUsdFromStack reduces it. The two stacking overrides fold one dollar stack into another
 * when the combined amount does not exceed MAX_USD_PER_STACK.
 */
package syvilor.items.currency;

import syvilor.component.ModDataComponents;
import syvilor.items.ModItems;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class USDItem extends Item {

    /**
     * Merge limit: 20,000 plus 30,000 equals 50,000 and is allowed, but one more unit would be
     * refused.
     */
    public static final int MAX_USD_PER_STACK = 50000;

    public USDItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    public static ItemStack create(int amount) {
        ItemStack item = new ItemStack(ModItems.USD.get());
        item.set(ModDataComponents.USD_AMOUNT.get(), amount);
        return item;
    }

    // ------------------ Remove Currency ------------------
    public static void removeUsdFromStack(ItemStack stack, int amountToRemove) {
        // Stacks lacking the component are treated as holding zero, so any non-negative removal
        // from them clears the stack.
        int current = stack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
        current -= amountToRemove;

        if (current <= 0) {
            stack.setCount(0); // remove entire stack if depleted
        } else {
            stack.set(ModDataComponents.USD_AMOUNT.get(), current);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        int amount = stack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
        tooltip.add(Component.literal("$" + NumberFormat.getInstance(Locale.US).format(amount)));
    }

    // ------------------ Stacking ------------------
    @Override
    public boolean overrideStackedOnOther(ItemStack stack, Slot slot, ClickAction clickAction, Player player) {
        ItemStack other = slot.getItem();
        if (!other.is(ModItems.USD.get())) return false;

        int thisAmt = stack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
        int otherAmt = other.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);

        int total = thisAmt + otherAmt;
        // The check runs before any write, so a refused merge leaves both amounts unchanged and
        // returns false.
        if (total > MAX_USD_PER_STACK) return false;

        other.set(ModDataComponents.USD_AMOUNT.get(), total);
        stack.setCount(0); // Empty original stack
        return true;
    }

    @Override
    public boolean overrideOtherStackedOnMe(ItemStack stack, ItemStack other, Slot slot,
                                            ClickAction clickAction, Player player, SlotAccess access) {
        if (!other.is(ModItems.USD.get())) return false;

        int thisAmt = stack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
        int otherAmt = other.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);

        int total = thisAmt + otherAmt;
        if (total > MAX_USD_PER_STACK) return false;

        // In this direction the slot's stack receives the total and the incoming stack is emptied.
        // Both overrides use the same cap, so either click order hits the same limit.
        stack.set(ModDataComponents.USD_AMOUNT.get(), total);
        other.setCount(0); // Empty the stack being stacked
        return true;
    }
}
