/*
 * Defines the base backpack item. It holds a fixed list of slot rectangles, derives the grid size
 * from them, reports itself for the BACKPACK equipment slot, and lists any nonzero stat penalties
 * in the tooltip. Subclasses override the three penalty getters, and appendHoverText reads them
 * back through formatPenalty.
 */
package syvilor.items.equipment.backpack;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.EquipmentItem;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class BackpackItem extends Item implements EquipmentItem {

    /**
     * Belongs to the item, so every stack of it shares this list; the grid size methods scan it on
     * each call.
     */
    private final List<BackpackSlot> layout;

    protected BackpackItem(List<BackpackSlot> layout, Item.Properties properties) {
        super(properties);
        this.layout = layout;
    }

    public List<BackpackSlot> getLayout() {
        return layout;
    }

    /**
     * All three penalties default to zero, which appendHoverText treats as no line to show.
     */
    public float getMovementSpeedPenalty() {
        return 0f;
    }

    public float getTurnSpeedPenalty() {
        return 0f;
    }

    public float getErgonomicsPenalty() {
        return 0f;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        if (getMovementSpeedPenalty() != 0f) {
            tooltipComponents.add(Component.literal(formatPenalty("Movement speed", getMovementSpeedPenalty())));
        }
        if (getTurnSpeedPenalty() != 0f) {
            tooltipComponents.add(Component.literal(formatPenalty("Turn speed", getTurnSpeedPenalty())));
        }
        if (getErgonomicsPenalty() != 0f) {
            tooltipComponents.add(Component.literal(formatPenalty("Ergonomics", getErgonomicsPenalty())));
        }
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    /**
     * Whole values drop the decimal part, and positive values get a plus sign: -2f gives
     * "Ergonomics: -2%", and 1.5f gives "Ergonomics: +1.5%".
     */
    private static String formatPenalty(String label, float percent) {
        String value = (percent == Math.rint(percent)) ? String.valueOf((int) percent) : String.valueOf(percent);
        return label + ": " + (percent > 0 ? "+" : "") + value + "%";
    }

    @Override
    public EquipmentSlotType getSlotType() {
        return EquipmentSlotType.BACKPACK;
    }

    /**
     * Returns the furthest right edge, x plus width, over all slots, or 0 for an empty layout; a
     * slot at x 2 with width 3 gives 5. Height works the same way on y.
     */
    public int getGridWidth() {
        int max = 0;
        for (BackpackSlot slot : layout) {
            max = Math.max(max, slot.x() + slot.width());
        }
        return max;
    }

    public int getGridHeight() {
        int max = 0;
        for (BackpackSlot slot : layout) {
            max = Math.max(max, slot.y() + slot.height());
        }
        return max;
    }
}
