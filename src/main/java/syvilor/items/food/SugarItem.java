/*
 * Sugar as a food with 70 uses, totals of 70 energy and -45 hydration, eaten over 180 ticks. Uses
 * live in a data component defaulting to 70; consumeUse spends one per call, and the getters give
 * 70 / 70 = 1 energy and -45 / 70 ≈ -0.643 hydration per use.
 */
package syvilor.items.food;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class SugarItem extends FoodItem {
    public static final int MAX_USES = 70;

    public SugarItem(Properties properties) {
        // The intellect line is tooltip text that FoodItem shows with a green plus.
        super(properties, 70, -45, 180, false, List.of("Increases Intellect (+1) for 300s"), List.of());
    }

    public static int getUses(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.SUGAR_USES.get(), MAX_USES);
    }

    public static boolean consumeUse(ItemStack stack) {
        int uses = getUses(stack) - 1;
        // The last use removes one item and returns true.
        if (uses <= 0) {
            stack.shrink(1);
            return true;
        }
        stack.set(ModDataComponents.SUGAR_USES.get(), uses);
        return false;
    }

    /** Energy restored per single use. */
    public float getEnergyPerUse() { return 70f / MAX_USES; }
    /** Hydration restored per single use. */
    public float getHydrationPerUse() { return -45f / MAX_USES; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.literal("Uses: " + getUses(stack) + "/" + MAX_USES));
    }
}
