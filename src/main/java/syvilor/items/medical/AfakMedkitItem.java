/*
 * Models a large medkit whose remaining charge is stored as an integer in the AFAK_USES data
 * component on each stack. The static getUses and consumeUses read and spend that charge, and the
 * MedkitItem overrides pass the same values and per-condition costs to any code that only holds
 * the interface. Spending at least as much charge as is left empties the whole stack instead of
 * storing zero or a negative number.
 */
package syvilor.items.medical;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * AFAK: Advanced First Aid Kit
 *
 * 400 total uses. Per use:
 *   - Heals 60 HP
 *   - Removes: Bloodloss (light bleed, -30 uses)
 *   - Removes: Heavy Bleeding (-170 uses)
 *   - Removes: Radiation Exposure
 *   - Causes: Fresh Wound (when curing Heavy Bleed)
 *
 * Durability is tracked via {@link syvilor.component.ModDataComponents#AFAK_USES}.
 */
public class AfakMedkitItem extends Item implements MedkitItem {

    /**
     * Kept as a float, but the tooltip casts it to int, so 60f prints as "60".
     */
    public static final float MAX_HEAL_PER_USE = 60f;
    public static final int MAX_USES = 400;
    public static final int BLOODLOSS_CLEAR_COST = 30;
    /**
     * This cost applies to heavy bleeding, which medkitClearsHeavyBleed below reports as
     * treatable. Example: from 400, one clear leaves 230, a second leaves 60, and a third empties
     * the stack.
     */
    public static final int HEAVY_BLEED_CLEAR_COST = 170;

    public AfakMedkitItem(Properties properties) {
        super(properties);
    }

    /**
     * A stack without the component reads as full, so a new AFAK reports 400 with no setup.
     */
    public static int getUses(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.AFAK_USES.get(), MAX_USES);
    }

    /** Consumes {@code uses} from this item, destroys it if depleted. Returns true if destroyed. */
    public static boolean consumeUses(ItemStack stack, int uses) {
        int current = getUses(stack);
        int remaining = current - uses;
        // Zero counts as depleted too, so the component never holds 0 or less; the caller gets
        // true and should treat the stack as gone.
        if (remaining <= 0) {
            stack.setCount(0);
            return true;
        }
        stack.set(ModDataComponents.AFAK_USES.get(), remaining);
        return false;
    }

    /**
     * These overrides delegate to the static methods, so the interface and direct static calls
     * always agree on the charge left.
     */
    @Override public int medkitUses(ItemStack stack) { return getUses(stack); }
    @Override public boolean medkitConsume(ItemStack stack, int uses) { return consumeUses(stack, uses); }
    @Override public int medkitMaxUses() { return MAX_USES; }
    @Override public boolean medkitClearsHeavyBleed() { return true; }
    @Override public int medkitLightBleedCost() { return BLOODLOSS_CLEAR_COST; }
    @Override public int medkitHeavyBleedCost() { return HEAVY_BLEED_CLEAR_COST; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // Only the uses line and the cost figures come from state or constants; the use time,
        // weight and effect lines are fixed text.
        int current = getUses(stack);
        tooltipComponents.add(Component.literal("Uses: " + current + "/" + MAX_USES));
        tooltipComponents.add(Component.literal("Type: Medkit"));
        tooltipComponents.add(Component.literal("Use time: 3 sec"));
        tooltipComponents.add(Component.literal("Heals up to " + (int) MAX_HEAL_PER_USE + " HP per use"));
        tooltipComponents.add(Component.literal("Removes: Bloodloss (-" + BLOODLOSS_CLEAR_COST + "), Heavy bleeding (-" + HEAVY_BLEED_CLEAR_COST + ")"));
        tooltipComponents.add(Component.literal("Removes: Radiation Exposure"));
        tooltipComponents.add(Component.literal("Causes: Fresh Wound (heavy bleeding only)"));
        tooltipComponents.add(Component.literal("Weight: 0.8 kg"));
    }
}
