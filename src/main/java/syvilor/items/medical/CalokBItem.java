package syvilor.items.medical;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * CALOK-B Hemostatic Applicator
 *
 * 3 total uses. Per use:
 *   - 3s use time
 *   - Removes: one Heavy Bleeding on any body part
 *   - Causes: Fresh Wound
 *
 * Durability is tracked via {@link syvilor.component.ModDataComponents#CALOK_B_USES}.
 */
public class CalokBItem extends ItemPills {

    public CalokBItem(Properties properties) {
        // Extends the pill base only for its one-use-per-call counter: 3 → 2 → 1, and the third
        // call destroys it. It is not a MedkitItem, so it has no per-condition costs.
        super(properties, ModDataComponents.CALOK_B_USES.get(), 3);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Uses: " + getUses(stack) + "/" + MAX_USES));
        // The type shown here is display text only; consumption still follows the pill base.
        tooltipComponents.add(Component.literal("Type: Injury treatment"));
        tooltipComponents.add(Component.literal("Weight: 0.043 kg"));
        tooltipComponents.add(Component.literal("Use time: 3 sec"));
        tooltipComponents.add(Component.literal("Removes: Heavy Bleeding (any body part)"));
        tooltipComponents.add(Component.literal("Causes: Fresh Wound"));
        tooltipComponents.add(Component.literal("Sold by: Therapist LL3"));
    }
}
