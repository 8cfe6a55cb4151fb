/*
 * Models a light medkit whose charge, 220 when the component is absent, lives in the CAR_KIT_USES
 * data component. Static getUses and consumeUses read and spend it, and the MedkitItem overrides
 * forward to them along with the maximum and the cost of clearing a light bleed. It overrides
 * neither medkitClearsHeavyBleed nor medkitHeavyBleedCost, so those answers come from the
 * interface itself.
 */
package syvilor.items.medical;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Car First Aid Kit
 *
 * 220 total uses. Per use:
 *   - Heals 30 HP
 *   - Removes: Light Bleeding (-50 uses)
 *
 * Durability is tracked via {@link syvilor.component.ModDataComponents#CAR_KIT_USES}.
 */
public class CarFirstAidKitItem extends Item implements MedkitItem {

    public static final float MAX_HEAL_PER_USE = 30f;
    public static final int MAX_USES = 220;
    /**
     * Charge deducted for each light-bleed clear, returned by medkitLightBleedCost. From 220, four
     * clears leave 20 and a fifth empties the stack.
     */
    public static final int BLOODLOSS_CLEAR_COST = 50;

    public CarFirstAidKitItem(Properties properties) {
        super(properties);
    }

    public static int getUses(ItemStack stack) {
        // A stack with no component reads as full, at 220.
        return stack.getOrDefault(ModDataComponents.CAR_KIT_USES.get(), MAX_USES);
    }

    /** Consumes {@code uses} from this item, destroys it if depleted. Returns true if destroyed. */
    public static boolean consumeUses(ItemStack stack, int uses) {
        int current = getUses(stack);
        // Any amount can be requested; a result of zero or less empties the stack and returns true
        // rather than storing a non-positive value.
        int remaining = current - uses;
        if (remaining <= 0) {
            stack.setCount(0);
            return true;
        }
        stack.set(ModDataComponents.CAR_KIT_USES.get(), remaining);
        return false;
    }

    @Override public int medkitUses(ItemStack stack) { return getUses(stack); }
    @Override public boolean medkitConsume(ItemStack stack, int uses) { return consumeUses(stack, uses); }
    @Override public int medkitMaxUses() { return MAX_USES; }
    @Override public int medkitLightBleedCost() { return BLOODLOSS_CLEAR_COST; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The heal figure is cast to int ("30"); the light-bleed cost is not shown in this
        // tooltip.
        int current = getUses(stack);
        tooltipComponents.add(Component.literal("Uses: " + current + "/" + MAX_USES));
        tooltipComponents.add(Component.literal("Heals up to " + (int) MAX_HEAL_PER_USE + " HP per use"));
        tooltipComponents.add(Component.literal("Removes: Light bleeding"));
    }
}
