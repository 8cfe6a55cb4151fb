/*
 * Defines pills built on ItemPills. The constructor binds the IBUPROFEN_USES data component and a
 * capacity of 8, and the inherited getUses and consumeUse track and spend one dose per call,
 * emptying the stack after the eighth. Only the tooltip belongs to this class.
 */
package syvilor.items.medical;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Ibuprofen pills — analgesic.
 *
 * 8 uses. Use time: 5 sec. Weight: 0.07 kg.
 *   - Removes: Contusion (290 sec)
 *   - Adds:    On Painkillers (290 sec)
 *   - Debuffs: Hydration (-17)
 *
 * Durability tracked via {@link syvilor.component.ModDataComponents#IBUPROFEN_USES}.
 */
public class IbuprofenItem extends ItemPills {

    public IbuprofenItem(Properties properties) {
        // A stack without the component reads as 8; each consumeUse call stores one less until
        // going from 1 to 0 empties the stack.
        super(properties, ModDataComponents.IBUPROFEN_USES.get(), 8);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // Only this line depends on the stack; the durations and the hydration figure below are
        // plain text with no effect logic in this class.
        tooltipComponents.add(Component.literal("Uses: " + getUses(stack) + "/" + MAX_USES));
        tooltipComponents.add(Component.literal("Type: Pills"));
        tooltipComponents.add(Component.literal("Weight: 0.07 kg"));
        tooltipComponents.add(Component.literal("Use time: 5 sec"));
        tooltipComponents.add(Component.literal("Removes: Contusion for 290 sec"));
        tooltipComponents.add(Component.literal("Adds: On Painkillers for 290 sec"));
        tooltipComponents.add(Component.literal("Debuffs: Hydration (-17)"));
    }
}
