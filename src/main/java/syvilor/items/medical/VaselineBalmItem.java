/*
 * Vaseline balm item built on ItemPills, which receives this item's uses component and the number
 * 3. Only the tooltip is overridden here: it lists uses from the inherited getUses and MAX_USES,
 * followed by fixed effect text.
 */
package syvilor.items.medical;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class VaselineBalmItem extends ItemPills {

    public VaselineBalmItem(Properties properties) {
        // The uses component is resolved once here, at construction, rather than on each access as
        // the other medical items do.
        super(properties, ModDataComponents.VASELINE_USES.get(), 3);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Uses: " + getUses(stack) + "/" + MAX_USES));
        tooltip.add(Component.literal("Type: Injury treatment"));
        tooltip.add(Component.literal("Weight: 0.016 kg"));
        tooltip.add(Component.literal("Use time: 6 sec"));
        tooltip.add(Component.literal("Removes: Pain for 350 sec"));
        tooltip.add(Component.literal("Adds: On Painkillers for 350 sec"));
        tooltip.add(Component.literal("Debuffs: Energy (-9), Hydration (-9)"));
    }
}
