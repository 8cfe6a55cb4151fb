/*
 * Models a small medkit whose remaining charge is kept in the AI2_USES data component and treated
 * as full when the component is absent. consumeUses subtracts any requested amount and empties the
 * stack once nothing would remain. The MedkitItem overrides forward to these statics, and
 * medkitClearsLightBleed returning false marks this kit as unable to clear light bleeds.
 */
package syvilor.items.medical;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * AI-2 medkit.
 *
 * 100 total uses. Per use:
 *   - Heals 50 HP
 *   - Does NOT stop bleeding
 *
 * Durability is tracked via {@link syvilor.component.ModDataComponents#AI2_USES}.
 */
public class Ai2MedkitItem extends Item implements MedkitItem {

    public static final float MAX_HEAL_PER_USE = 50f;
    public static final int MAX_USES = 100;

    public Ai2MedkitItem(Properties properties) {
        super(properties);
    }

    /**
     * A fresh stack with no component reports 100.
     */
    public static int getUses(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.AI2_USES.get(), MAX_USES);
    }

    /** Consumes {@code uses} from this item, destroys it if depleted. Returns true if destroyed. */
    public static boolean consumeUses(ItemStack stack, int uses) {
        // Example: with 20 left, spending 15 stores 5 and returns false; spending 20 gives 0,
        // which empties the stack and returns true.
        int current = getUses(stack);
        int remaining = current - uses;
        if (remaining <= 0) {
            stack.setCount(0);
            return true;
        }
        stack.set(ModDataComponents.AI2_USES.get(), remaining);
        return false;
    }

    /**
     * These overrides expose the static charge logic through MedkitItem, so both paths read and
     * write the same component.
     */
    @Override public int medkitUses(ItemStack stack) { return getUses(stack); }
    @Override public boolean medkitConsume(ItemStack stack, int uses) { return consumeUses(stack, uses); }
    @Override public int medkitMaxUses() { return MAX_USES; }
    // AI-2 does not stop bleeding
    @Override public boolean medkitClearsLightBleed() { return false; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The heal figure is the float constant cast to int; the bleeding line is fixed text that
        // matches the false returned above.
        int uses = getUses(stack);
        tooltipComponents.add(Component.literal("Uses: " + uses + "/" + MAX_USES));
        tooltipComponents.add(Component.literal("Heals up to " + (int) MAX_HEAL_PER_USE + " HP per use"));
        tooltipComponents.add(Component.literal("Does not stop bleeding"));
    }
}
