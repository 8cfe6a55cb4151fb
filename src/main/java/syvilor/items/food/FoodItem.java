/*
 * Base type for the edible items: each instance fixes an energy and hydration total, a use time in
 * ticks, a drink-or-eat flag and two lists of effect text, all set once in the constructor. The
 * getters expose these values, and appendHoverText turns them into tooltip lines that subclasses
 * extend by calling super first and then adding their own.
 */
package syvilor.items.food;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * FoodItem — consumable carrying a fixed amount of energy and hydration,
 * and optional named buffs / debuffs.
 *
 * useTimeTicks is how long it takes to consume.
 *
 * isDrink selects the use sound and label: true → drinking, false → eating.
 *
 * buffs/debuffs are display-only strings; the tooltip prefixes them with a
 * green "+" or a red "-". Pass List.of() for items with no effects.
 */
public class FoodItem extends Item {
    /**
     * Totals for the whole item; they may be negative, which the tooltip shows in red.
     */
    private final int energy;
    private final int hydration;
    private final int useTimeTicks;
    private final boolean isDrink;
    private final List<String> buffs;
    private final List<String> debuffs;

    public FoodItem(Properties properties, int energy, int hydration, int useTimeTicks, boolean isDrink,
                    List<String> buffs, List<String> debuffs) {
        super(properties);
        this.energy = energy;
        this.hydration = hydration;
        this.useTimeTicks = useTimeTicks;
        this.isDrink = isDrink;
        // List.copyOf makes an unmodifiable copy, so later changes to the caller's list don't
        // reach the tooltip; null becomes an empty list.
        this.buffs = buffs != null ? List.copyOf(buffs) : List.of();
        this.debuffs = debuffs != null ? List.copyOf(debuffs) : List.of();
    }

    /**
     * Shortcut for items with no buff or debuff lines.
     */
    public FoodItem(Properties properties, int energy, int hydration, int useTimeTicks, boolean isDrink) {
        this(properties, energy, hydration, useTimeTicks, isDrink, List.of(), List.of());
    }

    public int getEnergy() { return energy; }
    public int getHydration() { return hydration; }
    public int getUseTimeTicks() { return useTimeTicks; }
    public boolean isDrink() { return isDrink; }
    public List<String> getBuffLines() { return buffs; }
    public List<String> getDebuffLines() { return debuffs; }

    public SoundEvent getUseSound() {
        return isDrink ? SoundEvents.GENERIC_DRINK : SoundEvents.GENERIC_EAT;
    }

    public String getUseLabel() {
        return isDrink ? "Drinking..." : "Eating...";
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // An empty literal puts a blank line before the stats.
        tooltip.add(Component.literal(""));
        // Zero adds no line; e.g. energy 5 gives "Energy: +5" in gold, while hydration -99 gives
        // "Hydration: -99" in red, since the number carries its own minus sign.
        if (energy > 0) {
            tooltip.add(Component.literal("Energy: +" + energy).withStyle(ChatFormatting.GOLD));
        } else if (energy < 0) {
            tooltip.add(Component.literal("Energy: " + energy).withStyle(ChatFormatting.RED));
        }
        if (hydration > 0) {
            tooltip.add(Component.literal("Hydration: +" + hydration).withStyle(ChatFormatting.AQUA));
        } else if (hydration < 0) {
            tooltip.add(Component.literal("Hydration: " + hydration).withStyle(ChatFormatting.RED));
        }
        // §a and §c are legacy formatting codes for green and red, embedded in the text itself.
        for (String b : buffs) tooltip.add(Component.literal(" §a+ " + b));
        for (String d : debuffs) tooltip.add(Component.literal(" §c- " + d));
    }
}
