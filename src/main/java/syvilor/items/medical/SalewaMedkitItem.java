/*
 * Salewa medkit that keeps its remaining uses in a data component on each stack, read as 400 when
 * absent. The MedkitItem methods delegate to the static helpers, and it reports clearing both
 * bleed types at costs of 45 and 175.
 */
package syvilor.items.medical;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class SalewaMedkitItem extends Item implements MedkitItem {

    /**
     * Read here only by the tooltip, which casts it to int and shows 85.
     */
    public static final float MAX_HEAL = 85;
    public static final int MAX_USES = 400;

    public static final int BLOODLOSS_CLEAR_COST = 45;
    public static final int HEAVY_BLEED_CLEAR_COST = 175;

    public SalewaMedkitItem(Properties properties) {
        super(properties);
    }

    public static int getUses(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.SALEWA_USES.get(), MAX_USES);
    }

    /**
     * Shared by medkitConsume. From a full kit, a heavy bleed cost stores 225. With 45 left, a
     * light bleed cost reaches 0, so the stack is emptied and true is returned without writing the
     * component.
     */
    public static boolean consumeUses(ItemStack stack, int amount) {
        int remaining = getUses(stack) - amount;
        if (remaining <= 0) {
            stack.setCount(0);
            return true;
        }
        stack.set(ModDataComponents.SALEWA_USES.get(), remaining);
        return false;
    }

    @Override
    public int medkitUses(ItemStack stack) {
        return getUses(stack);
    }

    @Override
    public boolean medkitConsume(ItemStack stack, int amount) {
        return consumeUses(stack, amount);
    }

    @Override
    public int medkitMaxUses() {
        return MAX_USES;
    }

    @Override
    public boolean medkitClearsHeavyBleed() {
        return true;
    }

    @Override
    public int medkitLightBleedCost() {
        return BLOODLOSS_CLEAR_COST;
    }

    @Override
    public int medkitHeavyBleedCost() {
        return HEAVY_BLEED_CLEAR_COST;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        int uses = getUses(stack);
        tooltip.add(Component.literal("Uses: " + uses + "/" + MAX_USES));
        tooltip.add(Component.literal("Heals up to " + (int) MAX_HEAL + " HP per use"));
        tooltip.add(Component.literal("Removes: Light bleeding, Heavy bleeding"));
    }
}
