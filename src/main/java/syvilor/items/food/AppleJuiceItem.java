/*
 * Apple juice as a drink with a stock of 40 sips per stack, kept in a data component. Each
 * consumeUse call spends one sip, and the per-sip getters split the totals given to FoodItem
 * evenly, e.g. 5 energy / 40 = 0.125 per sip.
 */
package syvilor.items.food;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class AppleJuiceItem extends FoodItem {
    public static final int MAX_USES = 40;

    public AppleJuiceItem(Properties properties) {
        super(properties, 5, 25, 80, true);
    }

    public static int getUses(ItemStack stack) {
        // An unset component means an untouched stack, which reads as all 40 sips left.
        return stack.getOrDefault(ModDataComponents.APPLE_JUICE_USES.get(), MAX_USES);
    }

    public static boolean consumeUse(ItemStack stack) {
        int uses = getUses(stack) - 1;
        // On the last sip the stack loses one item and true is returned, instead of storing 0.
        if (uses <= 0) {
            stack.shrink(1);
            return true;
        }
        stack.set(ModDataComponents.APPLE_JUICE_USES.get(), uses);
        return false;
    }

    /** Energy restored per single sip. */
    public float getEnergyPerUse() { return 5f / MAX_USES; }
    /** Hydration restored per single sip. */
    public float getHydrationPerUse() { return 25f / MAX_USES; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.literal("Uses: " + getUses(stack) + "/" + MAX_USES));
    }
}
