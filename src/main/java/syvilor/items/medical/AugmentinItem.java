package syvilor.items.medical;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Augmentin pills — analgesic.
 *
 * 1 use. Use time: 5 sec. Weight: 0.07 kg. Sold by: Therapist LL4.
 *   - Removes: Pain (155 sec)
 *   - Adds:    On Painkillers (155 sec)
 *   - Adds:    Energy (+5)
 *   - Adds:    Hydration (-5)
 *   - 1s delay, 300s duration: Increases Immunity (+1)
 *
 * Durability tracked via {@link syvilor.component.ModDataComponents#AUGMENTIN_USES}.
 */
public class AugmentinItem extends ItemPills {

    public AugmentinItem(Properties properties) {
        // With a single use, consumeUse always computes 1 - 1 = 0 and destroys the stack on the
        // first call, so AUGMENTIN_USES is never written and the tooltip reads 1/1 until then.
        super(properties, ModDataComponents.AUGMENTIN_USES.get(), 1);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // Every effect line below is fixed text; none of it is derived from constants, so it must
        // be edited by hand.
        int uses = getUses(stack);
        tooltipComponents.add(Component.literal("Uses: " + uses + "/" + MAX_USES));
        tooltipComponents.add(Component.literal("Type: Pills"));
        tooltipComponents.add(Component.literal("Weight: 0.07 kg"));
        tooltipComponents.add(Component.literal("Use time: 5 sec"));
        tooltipComponents.add(Component.literal("Removes: Pain for 155 seconds"));
        tooltipComponents.add(Component.literal("Adds: On Painkillers for 155 seconds"));
        tooltipComponents.add(Component.literal("Adds: Energy (+5)"));
        tooltipComponents.add(Component.literal("Adds: Hydration (-5)"));
        tooltipComponents.add(Component.literal("1s Delay; 300s Duration:"));
        tooltipComponents.add(Component.literal("  Increases Immunity (+1)"));
        tooltipComponents.add(Component.literal("Sold by: Therapist LL4"));
    }
}
