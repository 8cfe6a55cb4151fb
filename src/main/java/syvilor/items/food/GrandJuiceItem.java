/*
 * Grand juice as a drink with 40 sips, totals of 6 energy and 30 hydration, and an 80-tick use
 * time. Remaining sips are a data component defaulting to 40; consumeUse spends one each call, and
 * the getters split the totals, e.g. 6 / 40 = 0.15 energy per sip.
 */
package syvilor.items.food;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class GrandJuiceItem extends FoodItem {
    public static final int MAX_USES = 40;

    public GrandJuiceItem(Properties properties) {
        super(properties, 6, 30, 80, true);
    }

    public static int getUses(ItemStack stack) {
        // An absent component means no sip has been taken yet.
        return stack.getOrDefault(ModDataComponents.GRAND_JUICE_USES.get(), MAX_USES);
    }

    public static boolean consumeUse(ItemStack stack) {
        int uses = getUses(stack) - 1;
        // A count that would drop to 0 removes one item and returns true instead of being stored.
        if (uses <= 0) {
            stack.shrink(1);
            return true;
        }
        stack.set(ModDataComponents.GRAND_JUICE_USES.get(), uses);
        return false;
    }

    /** Energy restored per single use. */
    public float getEnergyPerUse() { return 6f / MAX_USES; }
    /** Hydration restored per single use. */
    public float getHydrationPerUse() { return 30f / MAX_USES; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.literal("Uses: " + getUses(stack) + "/" + MAX_USES));
    }
}
