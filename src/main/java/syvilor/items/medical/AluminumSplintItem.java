/*
 * Models a splint whose remaining uses are stored in the ALUMINUM_SPLINT_USES data component.
 * Unlike the medkits it does not implement MedkitItem: consumeUse always spends exactly one use
 * and empties the stack on the last one, and the tooltip shows the current count against MAX_USES.
 */
package syvilor.items.medical;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Aluminum Splint — treats a Fracture.
 *
 * Durability: 3 uses. Use time: 2.5 sec. Weight: 0.3 kg.
 * Sold by: Therapist LL2.
 *
 * Durability is tracked via {@link syvilor.component.ModDataComponents#ALUMINUM_SPLINT_USES}.
 */
public class AluminumSplintItem extends Item {

    public static final int MAX_USES = 3;

    public AluminumSplintItem(Properties properties) {
        super(properties);
    }

    public static int getUses(ItemStack stack) {
        // A stack without the component reads as 3, so new splints start full.
        return stack.getOrDefault(ModDataComponents.ALUMINUM_SPLINT_USES.get(), MAX_USES);
    }

    /** Consumes 1 use. Returns true if destroyed. */
    public static boolean consumeUse(ItemStack stack) {
        // Trace: 3 leaves 2, 2 leaves 1, and 1 reaches 0, which sets the count to 0 and returns
        // true; the component is never written with 0.
        int current = getUses(stack);
        int remaining = current - 1;
        if (remaining <= 0) {
            stack.setCount(0);
            return true;
        }
        stack.set(ModDataComponents.ALUMINUM_SPLINT_USES.get(), remaining);
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // Only the uses line depends on the stack; every other tooltip line is constant text.
        int uses = getUses(stack);
        tooltipComponents.add(Component.literal("Type: Injury treatment"));
        tooltipComponents.add(Component.literal("Uses: " + uses + "/" + MAX_USES));
        tooltipComponents.add(Component.literal("Use time: 2.5 sec"));
        tooltipComponents.add(Component.literal("Removes: Fracture"));
        tooltipComponents.add(Component.literal("Weight: 0.3 kg"));
        tooltipComponents.add(Component.literal("Sold by: Therapist LL2"));
    }
}
