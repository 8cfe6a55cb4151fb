/*
 * Kvass as a drink with 60 sips, totals of 15 energy and 65 hydration and a 60-tick use time. The
 * sip count sits in a data component that reads as 60 when unset; consumeUse spends one per call,
 * and the getters split the totals evenly, e.g. 65 / 60 ≈ 1.083 hydration per sip.
 */
package syvilor.items.food;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class KvassItem extends FoodItem {
    public static final int MAX_USES = 60;

    public KvassItem(Properties properties) {
        super(properties, 15, 65, 60, true);
    }

    public static int getUses(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.KVASS_USES.get(), MAX_USES);
    }

    public static boolean consumeUse(ItemStack stack) {
        int uses = getUses(stack) - 1;
        // At zero the stack drops one item and the call reports true; otherwise the lower count is
        // written back.
        if (uses <= 0) {
            stack.shrink(1);
            return true;
        }
        stack.set(ModDataComponents.KVASS_USES.get(), uses);
        return false;
    }

    /** Energy restored per single sip. */
    public float getEnergyPerUse() { return 15f / MAX_USES; }
    /** Hydration restored per single sip. */
    public float getHydrationPerUse() { return 65f / MAX_USES; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.literal("Uses: " + getUses(stack) + "/" + MAX_USES));
    }
}
