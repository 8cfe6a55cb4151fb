/*
 * Aquamari as a drink with 50 uses per stack, kept in a data component, over totals of 20 energy
 * and 100 hydration taken in 60 ticks. consumeUse spends one use per call, and the per-use getters
 * split the totals evenly, e.g. 100 / 50 = 2 hydration per use.
 */
package syvilor.items.food;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class AquamariItem extends FoodItem {
    public static final int MAX_USES = 50;

    public AquamariItem(Properties properties) {
        super(properties, 20, 100, 60, true);
    }

    public static int getUses(ItemStack stack) {
        // A missing component reads as a full stock of 50.
        return stack.getOrDefault(ModDataComponents.AQUAMARI_USES.get(), MAX_USES);
    }

    public static boolean consumeUse(ItemStack stack) {
        int uses = getUses(stack) - 1;
        // Reaching zero removes one item and returns true rather than writing 0 back.
        if (uses <= 0) {
            stack.shrink(1);
            return true;
        }
        stack.set(ModDataComponents.AQUAMARI_USES.get(), uses);
        return false;
    }

    /** Energy restored per single use. */
    public float getEnergyPerUse() { return 20f / MAX_USES; }
    /** Hydration restored per single use. */
    public float getHydrationPerUse() { return 100f / MAX_USES; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.literal("Uses: " + getUses(stack) + "/" + MAX_USES));
    }
}
