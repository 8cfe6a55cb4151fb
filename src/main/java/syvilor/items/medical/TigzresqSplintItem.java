/*
 * Splint item that counts its uses in its own data component on each stack, defaulting to 7. Each
 * consumeUse spends one use. The call that spends the last use empties the stack and returns true;
 * otherwise it stores the new count and returns false.
 */
package syvilor.items.medical;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class TigzresqSplintItem extends Item {

    public static final int MAX_USES = 7;

    public TigzresqSplintItem(Properties properties) {
        super(properties);
    }

    public static int getUses(ItemStack stack) {
        // Reading never writes the component, so a fresh stack keeps reporting 7 until its first
        // use.
        return stack.getOrDefault(ModDataComponents.TIGZRESQ_SPLINT_USES.get(), MAX_USES);
    }

    public static boolean consumeUse(ItemStack stack) {
        int remaining = getUses(stack) - 1;
        // A stack whose component already holds 0 or less also lands here.
        if (remaining <= 0) {
            stack.setCount(0);
            return true;
        }
        stack.set(ModDataComponents.TIGZRESQ_SPLINT_USES.get(), remaining);
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        int uses = getUses(stack);
        tooltip.add(Component.literal("Type: Injury treatment"));
        tooltip.add(Component.literal("Uses: " + uses + "/" + MAX_USES));
        tooltip.add(Component.literal("Use time: 3 sec"));
        tooltip.add(Component.literal("Removes: Fracture"));
        tooltip.add(Component.literal("Weight: 0.22 kg"));
    }
}
