package syvilor.items.medical;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * CMS surgical kit
 *
 * 3 total uses. Per use:
 *   - Removes: one destroyed part (all parts except Head and Thorax)
 *   - Adds: HP between 25% and 45% of the maximum HP of the restored part
 *
 * Durability is tracked via {@link syvilor.component.ModDataComponents#CMS_USES}.
 */
public class CmsMedkitItem extends Item {

    /**
     * Three surgeries: 3 → 2 → 1, and the third call destroys the kit.
     */
    public static final int MAX_USES = 3;

    public CmsMedkitItem(Properties properties) {
        super(properties);
    }

    /**
     * An absent CMS_USES component reads as 3.
     */
    public static int getUses(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.CMS_USES.get(), MAX_USES);
    }

    /** Consumes 1 use. Returns true if destroyed. */
    public static boolean consumeUse(ItemStack stack) {
        // Depletion sets the stack count to 0 rather than storing 0 uses, which also empties every
        // kit in the same stack.
        int current = getUses(stack);
        int remaining = current - 1;
        if (remaining <= 0) {
            stack.setCount(0);
            return true;
        }
        stack.set(ModDataComponents.CMS_USES.get(), remaining);
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        int uses = getUses(stack);
        tooltipComponents.add(Component.literal("Uses: " + uses + "/" + MAX_USES));
        tooltipComponents.add(Component.literal("Removes: Destroyed body part (except Head and Thorax)"));
        // The 25%-45% range is display text only; this class does not compute the restored HP.
        tooltipComponents.add(Component.literal("Adds: 25%-45% of maximum part HP"));
        tooltipComponents.add(Component.literal("Weight: 0.4 kg"));
    }
}
