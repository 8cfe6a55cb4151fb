package syvilor.items.medical;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Golden Star Balm — therapeutic ointment.
 *
 * 5 uses. Use time: 7 sec. Weight: 0.016 kg.
 *   - Removes: Contusion
 *   - Removes: Pain (370 sec)
 *   - Removes: Radiation Exposure (420 sec)
 *   - Adds:    On Painkillers (370 sec)
 *   - Adds:    Energy (-19)
 *   - 1s delay, 5s duration: Increases energy recovery (+1/s)
 *   - 1s delay, 5s duration: Increases hydration recovery (+1/s)
 *   - 1s delay, 5s duration: Causes Contusion
 *
 * Durability tracked via {@link syvilor.component.ModDataComponents#GOLDENSTAR_USES}.
 */
public class GoldenStarBalmItem extends ItemPills {

    public GoldenStarBalmItem(Properties properties) {
        // Five uses on GOLDENSTAR_USES: the fifth consumeUse computes 1 - 1 = 0 and empties the
        // stack.
        super(properties, ModDataComponents.GOLDENSTAR_USES.get(), 5);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // Lines follow the class comment: immediate effects first, then the groups that start
        // after a 1 s delay and last 5 s.
        tooltipComponents.add(Component.literal("Uses: " + getUses(stack) + "/" + MAX_USES));
        // Listed as Injury treatment, although it consumes like pills, one use per call.
        tooltipComponents.add(Component.literal("Type: Injury treatment"));
        tooltipComponents.add(Component.literal("Weight: 0.016 kg"));
        tooltipComponents.add(Component.literal("Use time: 7 sec"));
        tooltipComponents.add(Component.literal("Removes:"));
        tooltipComponents.add(Component.literal("  Contusion"));
        tooltipComponents.add(Component.literal("  Pain for 370 seconds"));
        tooltipComponents.add(Component.literal("Removes: Radiation Exposure for 420 sec"));
        tooltipComponents.add(Component.literal("Adds: On Painkillers for 370 seconds"));
        tooltipComponents.add(Component.literal("Adds: Energy (-19)"));
        tooltipComponents.add(Component.literal("1s Delay; 5s Duration:"));
        tooltipComponents.add(Component.literal("  Increases energy recovery (+1/s)"));
        tooltipComponents.add(Component.literal("  Increases hydration recovery (+1/s)"));
        tooltipComponents.add(Component.literal("1s Delay; 5s Duration: Causes Contusion"));
    }
}
