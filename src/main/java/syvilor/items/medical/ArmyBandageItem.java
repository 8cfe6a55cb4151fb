/*
 * Models a two-use bandage whose remaining uses are stored in the ARMY_BANDAGE_USES data
 * component, reading as full when the component is absent. consumeUse spends one use per call and
 * empties the stack when nothing would remain, returning true so the caller can tell the item is
 * gone. It does not implement MedkitItem.
 */
package syvilor.items.medical;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Army Bandage: treats light bleeding.
 *
 * Durability: 2 uses. Use time: 2 sec.
 *
 * Durability is tracked via {@link syvilor.component.ModDataComponents#ARMY_BANDAGE_USES}.
 */
public class ArmyBandageItem extends Item {

    public static final int MAX_USES = 2;

    public ArmyBandageItem(Properties properties) {
        super(properties);
    }

    public static int getUses(ItemStack stack) {
        // A bandage with no component reports 2.
        return stack.getOrDefault(ModDataComponents.ARMY_BANDAGE_USES.get(), MAX_USES);
    }

    /** Consumes 1 use. Returns true if destroyed. */
    public static boolean consumeUse(ItemStack stack) {
        // With 2 left, one call stores 1 and returns false; the next reaches 0, sets the stack
        // count to 0 and returns true.
        int current = getUses(stack);
        int remaining = current - 1;
        if (remaining <= 0) {
            stack.setCount(0);
            return true;
        }
        stack.set(ModDataComponents.ARMY_BANDAGE_USES.get(), remaining);
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // Only the uses line reflects stack state; the weight and use time strings are fixed and
        // not tied to any constant.
        int uses = getUses(stack);
        tooltipComponents.add(Component.literal("Uses: " + uses + "/" + MAX_USES));
        tooltipComponents.add(Component.literal("Type: Injury treatment"));
        tooltipComponents.add(Component.literal("Use time: 2 sec"));
        tooltipComponents.add(Component.literal("Removes: Light Bleeding"));
        tooltipComponents.add(Component.literal("Weight: 0.043 kg"));
    }
}
