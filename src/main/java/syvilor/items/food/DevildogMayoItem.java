/*
 * Devildog mayo as a food, not a drink, with 100 uses, a large energy total and a negative
 * hydration total, eaten over 80 ticks. The use count sits in a data component that defaults to
 * 100, and consumeUse spends one per call. Per use that comes to 100 / 100 = 1 energy and -99 /
 * 100 = -0.99 hydration.
 */
package syvilor.items.food;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class DevildogMayoItem extends FoodItem {
    public static final int MAX_USES = 100;

    public DevildogMayoItem(Properties properties) {
        // The metabolism text goes into the debuff list, which FoodItem's tooltip prints in red
        // with a leading minus.
        super(properties, 100, -99, 80, false,
                List.of(),
                List.of("Decreases Metabolism (-3) for 300s"));
    }

    public static int getUses(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.DEVILDOG_MAYO_USES.get(), MAX_USES);
    }

    public static boolean consumeUse(ItemStack stack) {
        int uses = getUses(stack) - 1;
        // The last use removes one item and returns true.
        if (uses <= 0) {
            stack.shrink(1);
            return true;
        }
        stack.set(ModDataComponents.DEVILDOG_MAYO_USES.get(), uses);
        return false;
    }

    /** Energy restored per single use. */
    public float getEnergyPerUse() { return 100f / MAX_USES; }
    /** Hydration restored per single use. */
    public float getHydrationPerUse() { return -99f / MAX_USES; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.literal("Uses: " + getUses(stack) + "/" + MAX_USES));
    }
}
