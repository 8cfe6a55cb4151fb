/*
 * Defines pills whose use tracking comes entirely from ItemPills. The constructor binds the
 * ANALGIN_USES data component and a capacity of 4; the inherited getUses and consumeUse read it
 * and spend one dose per call, emptying the stack after the last dose. Only the tooltip is
 * specific to this class.
 */
package syvilor.items.medical;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Analgin pills — analgesic.
 *
 * 4 uses. Use time: 3 sec. Weight: 0.01 kg. Sold by: Therapist LL1.
 *   - Removes: Pain
 *   - Adds:    On Painkillers (95 sec)
 *
 * Durability tracked via {@link syvilor.component.ModDataComponents#ANALGIN_USES}.
 */
public class AnalginItem extends ItemPills {

    public AnalginItem(Properties properties) {
        // The component and capacity passed here become the instance's MAX_USES and the component
        // that getUses reads, so a stack without the component reports 4.
        super(properties, ModDataComponents.ANALGIN_USES.get(), 4);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // getUses and MAX_USES are instance members inherited from ItemPills, unlike the static
        // ones on the medkit classes.
        int uses = getUses(stack);
        tooltipComponents.add(Component.literal("Uses: " + uses + "/" + MAX_USES));
        tooltipComponents.add(Component.literal("Type: Pills"));
        tooltipComponents.add(Component.literal("Use time: 3 sec"));
        tooltipComponents.add(Component.literal("Removes: Pain"));
        tooltipComponents.add(Component.literal("Adds: On Painkillers (95 sec)"));
        tooltipComponents.add(Component.literal("Weight: 0.01 kg"));
        tooltipComponents.add(Component.literal("Sold by: Therapist LL1"));
    }
}
