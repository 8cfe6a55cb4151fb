/*
 * A single-stack equipment item that fits only the dogtag slot and keeps its details in data
 * components. create stamps the soldier name, level, faction, killer, weapon, date and time
 * survived onto a new stack. The display name, tooltip and sell price each read those components
 * back, using defaults when a value is missing.
 */
package syvilor.items.tool;

import syvilor.component.ModDataComponents;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.EquipmentItem;

import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class DogtagItem extends Item implements EquipmentItem {
    public static final int SELL_PRICE_PER_LEVEL_RUB = 450;
    public static final int SELL_PRICE_PER_LEVEL_USD = 3;
    /**
     * Caps the level used in pricing, so a tag is worth at most 100 × 450 = 45000 in RUB or 100 ×
     * 3 = 300 in USD.
     */
    private static final int MAX_PRICE_LEVEL = 100;

    public DogtagItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    public static ItemStack create(Item item, String name, int level,
                                     String faction, String killer, String weapon, String date, int timeSurvivedSeconds) {
        // Level is raised to at least 1 and time survived to at least 0, so level 0 is stored as 1
        // and -5 seconds as 0; the string fields are stored exactly as given.
        ItemStack stack = new ItemStack(item);
        stack.set(ModDataComponents.DOGTAG_NAME.get(), name);
        stack.set(ModDataComponents.DOGTAG_LEVEL.get(), Math.max(1, level));
        stack.set(ModDataComponents.DOGTAG_FACTION.get(), faction);
        stack.set(ModDataComponents.DOGTAG_KILLER.get(), killer);
        stack.set(ModDataComponents.DOGTAG_WEAPON.get(), weapon);
        stack.set(ModDataComponents.DOGTAG_DATE.get(), date);
        stack.set(ModDataComponents.DOGTAG_TIME_SURVIVED.get(), Math.max(0, timeSurvivedSeconds));
        return stack;
    }

    public static boolean isDogtag(ItemStack stack) {
        return stack != null && !stack.isEmpty() && stack.getItem() instanceof DogtagItem;
    }

    /**
     * Считает стоимость сдачи bear/usec жетона.
     * @param perLevel стоимость за уровень: {@code SELL_PRICE_PER_LEVEL_RUB} для RUB,
     *                 {@code SELL_PRICE_PER_LEVEL_USD} для USD. ≤0 → дефолт RUB.
     */
    public static int getSellPrice(ItemStack stack, int perLevel) {
        if (perLevel <= 0) perLevel = SELL_PRICE_PER_LEVEL_RUB;
        // A null stack, or one without a level component, reads as level 0, which the next line
        // raises to 1, so every tag is worth at least one level.
        int level = stack == null ? 0 : stack.getOrDefault(ModDataComponents.DOGTAG_LEVEL.get(), 0);
        if (level <= 0) level = 1;
        // For example, a level 150 tag priced in USD gives 3 × min(150, 100) = 300, and a perLevel
        // of 0 on a level 2 tag gives 450 × 2 = 900.
        return perLevel * Math.min(level, MAX_PRICE_LEVEL);
    }

    /** RUB-цена по умолчанию. */
    public static int getSellPrice(ItemStack stack) {
        return getSellPrice(stack, SELL_PRICE_PER_LEVEL_RUB);
    }

    @Override
    public EquipmentSlotType getSlotType() {
        return EquipmentSlotType.DOGTAG;
    }

    @Override
    public Set<EquipmentSlotType> getValidSlots() {
        return Set.of(EquipmentSlotType.DOGTAG);
    }

    @Override
    public Component getName(ItemStack stack) {
        String soldier = stack.getOrDefault(ModDataComponents.DOGTAG_NAME.get(), "");
        // An unnamed tag keeps the plain item name; otherwise the soldier name is appended after a
        // dash, as in "item name — soldier".
        if (soldier.isEmpty()) return super.getName(stack);
        return Component.literal(super.getName(stack).getString() + " — " + soldier);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        String soldier = stack.getOrDefault(ModDataComponents.DOGTAG_NAME.get(), "");
        // A missing or empty soldier name counts as a blank tag: one grey line is shown and every
        // other component is ignored.
        if (soldier.isEmpty()) {
            tooltip.add(Component.literal("§7No information inscribed."));
            return;
        }
        int level = stack.getOrDefault(ModDataComponents.DOGTAG_LEVEL.get(), 0);
        String faction = stack.getOrDefault(ModDataComponents.DOGTAG_FACTION.get(), "");
        String killer = stack.getOrDefault(ModDataComponents.DOGTAG_KILLER.get(), "");
        String weapon = stack.getOrDefault(ModDataComponents.DOGTAG_WEAPON.get(), "");
        String date = stack.getOrDefault(ModDataComponents.DOGTAG_DATE.get(), "");
        int survived = stack.getOrDefault(ModDataComponents.DOGTAG_TIME_SURVIVED.get(), 0);

        // The § codes are the game's legacy text formatting codes, which set the color of the text
        // that follows each one.
        tooltip.add(Component.literal("§7Soldier: §f" + soldier));
        tooltip.add(Component.literal("§7Level: §f" + level + "§7  Faction: §f" + faction));
        // The killer string selects the status line: empty means in service, "Unknown" or "-"
        // means MIA, and anything else is shown as the killer, followed by a weapon line unless
        // the weapon is empty or "Unknown".
        if (killer.isEmpty()) {
            tooltip.add(Component.literal("§7Status: §aIn service"));
        } else if (killer.equals("Unknown") || killer.equals("-")) {
            tooltip.add(Component.literal("§7Status: §eMIA"));
        } else {
            tooltip.add(Component.literal("§7Killed by: §c" + killer));
            if (!weapon.isEmpty() && !weapon.equals("Unknown")) {
                tooltip.add(Component.literal("§7Weapon: §f" + weapon));
            }
        }
        tooltip.add(Component.literal("§7Time survived: §f" + formatTime(survived)));
        if (!date.isEmpty()) {
            tooltip.add(Component.literal("§7Date: §f" + date));
        }
    }

    private static String formatTime(int seconds) {
        // Minutes are never rolled into hours, so 3725 seconds prints as "62m 5s".
        int m = seconds / 60;
        int s = seconds % 60;
        return m + "m " + s + "s";
    }
}
