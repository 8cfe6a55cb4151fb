/*
 * Defines the splint as a plain item: the constructor passes its properties straight to Item, and
 * the only behaviour of its own is two fixed tooltip lines giving its treatment type and the
 * fracture it removes.
 */
package syvilor.items.medical;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Splint: treats a fracture.
 *
 * It has no uses component; the medical use handlers decide when it is spent.
 */
public class SplintItem extends Item {

    public SplintItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Type: Injury treatment"));
        // The tooltip text is all this class says about fractures, and nothing here checks the
        // target or the stack.
        tooltipComponents.add(Component.literal("Removes: Fracture"));
    }
}
