/*
 * Surv12 item that counts its uses in a data component on each stack, read as 9 when absent.
 * consumeUse spends one use per call and removes the stack with the last one, and the tooltip
 * shows the count beside fixed treatment text.
 */
package syvilor.items.medical;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class Surv12Item extends Item {

    public static final int MAX_USES = 9;

    public Surv12Item(Properties properties) {
        super(properties);
    }

    public static int getUses(ItemStack stack) {
        // A stack without the component reads as full, so the first consumeUse stores 8.
        return stack.getOrDefault(ModDataComponents.SURV12_USES.get(), MAX_USES);
    }

    public static boolean consumeUse(ItemStack stack) {
        int remaining = getUses(stack) - 1;
        // At 1 use left this reaches 0, so the count becomes 0 and true is returned, with no
        // component write.
        if (remaining <= 0) {
            stack.setCount(0);
            return true;
        }
        stack.set(ModDataComponents.SURV12_USES.get(), remaining);
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        int uses = getUses(stack);
        tooltip.add(Component.literal("Type: Injury treatment"));
        tooltip.add(Component.literal("Uses: " + uses + "/" + MAX_USES));
        tooltip.add(Component.literal("Use time: 20 sec"));
        tooltip.add(Component.literal("Removes: 1 destroyed body part per use"));
        tooltip.add(Component.literal("Weight: 1.2 kg"));
        tooltip.add(Component.literal("Sold by: Jaeger LL3"));
    }
}
