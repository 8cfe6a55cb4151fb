/*
 * Models a mid-sized medkit whose charge is stored in the IFAK_USES data component and defaults to
 * 300. Static getUses and consumeUses read and spend it, emptying the stack when nothing would
 * remain, and the MedkitItem overrides forward to them together with the light-bleed and
 * heavy-bleed costs and a flag that heavy bleeding can be cleared.
 */
package syvilor.items.medical;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * IFAK: Individual First Aid Kit
 *
 * 300 total uses. Per use:
 *   - Heals 50 HP
 *   - Removes: Bloodloss (light bleed, -30 uses)
 *   - Removes: Heavy Bleeding (-210 uses)
 *   - Removes: Radiation Exposure
 *   - Causes: Fresh Wound (when curing Heavy Bleed)
 *
 * Durability is tracked via {@link syvilor.component.ModDataComponents#IFAK_USES}.
 */
public class IfakMedkitItem extends Item implements MedkitItem {

    /**
     * Kept as a float; the tooltip casts it to int, so it prints as "50".
     */
    public static final float MAX_HEAL_PER_USE = 50f;
    public static final int MAX_USES = 300;
    /**
     * From 300, ten light-bleed clears reach exactly 0, which counts as depleted and empties the
     * stack on the tenth.
     */
    public static final int BLOODLOSS_CLEAR_COST = 30;
    /**
     * From 300, one heavy-bleed clear leaves 90; a second would drop it to -120 and empty the
     * stack.
     */
    public static final int HEAVY_BLEED_CLEAR_COST = 210;

    public IfakMedkitItem(Properties properties) {
        super(properties);
    }

    public static int getUses(ItemStack stack) {
        // A stack with no component reports the full 300.
        return stack.getOrDefault(ModDataComponents.IFAK_USES.get(), MAX_USES);
    }

    /** Consumes {@code uses} from this item, destroys it if depleted. Returns true if destroyed. */
    public static boolean consumeUses(ItemStack stack, int uses) {
        int current = getUses(stack);
        int remaining = current - uses;
        // A result of zero or less empties the stack and returns true, so the component never
        // stores a non-positive count.
        if (remaining <= 0) {
            stack.setCount(0);
            return true;
        }
        stack.set(ModDataComponents.IFAK_USES.get(), remaining);
        return false;
    }

    /**
     * These overrides delegate to the statics, so interface callers and direct callers see the
     * same charge.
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
        int current = getUses(stack);
        // The uses line and both cost figures come from state or constants; the use time, weight
        // and effect lines are fixed text.
        tooltipComponents.add(Component.literal("Uses: " + current + "/" + MAX_USES));
        tooltipComponents.add(Component.literal("Type: Medkit"));
        tooltipComponents.add(Component.literal("Use time: 3 sec"));
        tooltipComponents.add(Component.literal("Heals up to " + (int) MAX_HEAL_PER_USE + " HP per use"));
        tooltipComponents.add(Component.literal("Removes: Bloodloss (-" + BLOODLOSS_CLEAR_COST + "), Heavy bleeding (-" + HEAVY_BLEED_CLEAR_COST + ")"));
        tooltipComponents.add(Component.literal("Removes: Radiation Exposure"));
        tooltipComponents.add(Component.literal("Causes: Fresh Wound (heavy bleeding only)"));
        tooltipComponents.add(Component.literal("Weight: 0.5 kg"));
    }
}
