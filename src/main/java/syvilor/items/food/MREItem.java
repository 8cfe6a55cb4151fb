/*
 * A 100-use item that extends Item directly, so unlike FoodItem subclasses it has no energy or
 * hydration totals and its tooltip shows only the remaining uses. The count lives in a data
 * component that defaults to 100 when unset, and consumeUse spends one per call.
 */
package syvilor.items.food;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class MREItem extends Item {
    public static final int MAX_USES = 100;

    public MREItem(Properties properties) {
        super(properties);
    }

    public static int getUses(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.MRE_USES.get(), MAX_USES);
    }

    /** @return true if the whole stack was consumed (0 uses left). */
    public static boolean consumeUse(ItemStack stack) {
        int uses = getUses(stack);
        // Decrements before comparing: with 1 stored, the count becomes 0 and setCount(0) empties
        // the whole stack rather than removing one item.
        if (--uses <= 0) {
            stack.setCount(0);
            return true;
        }
        stack.set(ModDataComponents.MRE_USES.get(), uses);
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        int uses = getUses(stack);
        tooltip.add(Component.literal("Uses: " + uses + "/" + MAX_USES));
    }
}
