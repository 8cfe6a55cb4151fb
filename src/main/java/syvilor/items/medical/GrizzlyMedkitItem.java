/*
 * Models the largest medkit, with charge kept in the GRIZZLY_USES data component and defaulting to
 * 1800. consumeUses subtracts the requested amount and empties the stack once nothing would
 * remain. The MedkitItem overrides expose the charge, the maximum, separate costs for light
 * bleeding, heavy bleeding and fracture, and true for both medkitClearsHeavyBleed and
 * medkitClearsConcussion, so code holding only the interface can read each value. The tooltip
 * prints the costs from the same constants.
 */
package syvilor.items.medical;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Grizzly Medical Kit
 *
 * 1800 total uses. Per use:
 *   - Heals 175 HP
 *   - Removes: Bloodloss (-40)
 *   - Removes: Heavy Bleeding (-130)
 *   - Removes: Fracture (-50)
 *   - Removes: Contusion
 *   - Removes: Radiation Exposure
 *   - Causes: Fresh Wound (when curing Heavy Bleed)
 *
 * Durability is tracked via {@link syvilor.component.ModDataComponents#GRIZZLY_USES}.
 */
public class GrizzlyMedkitItem extends Item implements MedkitItem {

    /**
     * Kept as a float; the tooltip casts it to int, so it prints as "175".
     */
    public static final float MAX_HEAL_PER_USE = 175f;
    public static final int MAX_USES = 1800;
    /**
     * These three costs are independent. From 1800, a light bleed (40), a heavy bleed (130) and a
     * fracture (50) together leave 1580.
     */
    public static final int BLOODLOSS_CLEAR_COST = 40;
    public static final int HEAVY_BLEED_CLEAR_COST = 130;
    public static final int FRACTURE_CLEAR_COST = 50;

    public GrizzlyMedkitItem(Properties properties) {
        super(properties);
    }

    public static int getUses(ItemStack stack) {
        // A stack without the component reads as full, at 1800.
        return stack.getOrDefault(ModDataComponents.GRIZZLY_USES.get(), MAX_USES);
    }

    /** Consumes {@code uses} from this item, destroys it if depleted. Returns true if destroyed. */
    public static boolean consumeUses(ItemStack stack, int uses) {
        // Example: with 100 left, a heavy-bleed cost of 130 gives -30, so the stack is emptied and
        // true is returned even though the cost was not fully covered.
        int current = getUses(stack);
        int remaining = current - uses;
        if (remaining <= 0) {
            stack.setCount(0);
            return true;
        }
        stack.set(ModDataComponents.GRIZZLY_USES.get(), remaining);
        return false;
    }

    /**
     * Each charge override delegates to the static methods, so the interface and direct calls
     * share one component.
     */
    @Override public int medkitUses(ItemStack stack) { return getUses(stack); }
    @Override public boolean medkitConsume(ItemStack stack, int uses) { return consumeUses(stack, uses); }
    @Override public int medkitMaxUses() { return MAX_USES; }
    @Override public boolean medkitClearsHeavyBleed() { return true; }
    @Override public int medkitLightBleedCost() { return BLOODLOSS_CLEAR_COST; }
    @Override public int medkitHeavyBleedCost() { return HEAVY_BLEED_CLEAR_COST; }
    @Override public int medkitFractureCost() { return FRACTURE_CLEAR_COST; }
    @Override public boolean medkitClearsConcussion() { return true; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The cost figures come from the constants and update with them; use time, weight, seller
        // and the Contusion line are fixed text.
        int current = getUses(stack);
        tooltipComponents.add(Component.literal("Uses: " + current + "/" + MAX_USES));
        tooltipComponents.add(Component.literal("Type: Medkit"));
        tooltipComponents.add(Component.literal("Sold by: Therapist LL4"));
        tooltipComponents.add(Component.literal("Use time: 5 sec"));
        tooltipComponents.add(Component.literal("Heals up to " + (int) MAX_HEAL_PER_USE + " HP per use"));
        tooltipComponents.add(Component.literal("Removes: Bloodloss (-" + BLOODLOSS_CLEAR_COST + "), Heavy bleeding (-" + HEAVY_BLEED_CLEAR_COST + ")"));
        tooltipComponents.add(Component.literal("Removes: Fracture (-" + FRACTURE_CLEAR_COST + "), Contusion"));
        tooltipComponents.add(Component.literal("Removes: Radiation Exposure"));
        tooltipComponents.add(Component.literal("Causes: Fresh Wound (heavy bleeding only)"));
        tooltipComponents.add(Component.literal("Weight: 1.6 kg"));
    }
}
