/*
 * Adds up the carried weight of a character in grams. Each equipped slot adds its item's weight,
 * and for a rig, backpack or pouch it also adds the weight of each item placed directly in that
 * item's grid. The pocket slots are added after that. Contents are counted one level deep, so a
 * pouch inside a backpack adds its own weight but not that of its contents. The server entry point
 * skips the sling and back slots for players with elite strength.
 */
package syvilor.inventory.grid;

import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public class WeightCalculator {

    /**
     * Takes its registries from the current client level, so it needs a client with a loaded
     * level.
     */
    public static int calculateTotalGrams(CharacterData character) {
        HolderLookup.Provider reg = net.minecraft.client.Minecraft.getInstance().level.registryAccess();
        return calculateTotalGrams(character, reg);
    }

    /**
     * This overload never skips any equipment slot.
     */
    public static int calculateTotalGrams(CharacterData character, HolderLookup.Provider reg) {
        return calculateTotalGrams(character, reg, false);
    }

    public static int calculateTotalGrams(net.minecraft.server.level.ServerPlayer player) {
        return calculateTotalGrams(player.getData(syvilor.attachments.ModAttachments.CHARACTER.get()),
            player.registryAccess(), syvilor.skill.SkillEffects.hasEliteStrength(player));
    }

    private static int calculateTotalGrams(CharacterData character, HolderLookup.Provider reg, boolean ignoreSlingAndBackWeapons) {
        int total = 0;
        for (EquipmentSlotType type : EquipmentSlotType.values()) {
            // When the flag is set, both the ON_SLING and ON_BACK slots are left out entirely,
            // together with anything those items contain.
            if (ignoreSlingAndBackWeapons && (type == EquipmentSlotType.ON_SLING || type == EquipmentSlotType.ON_BACK)) continue;
            PlacedItem placed = character.getSlot(type).getItem();
            if (placed != null) {
                ItemStack stack = placed.getItem().getStack();
                total += ItemWeightRegistry.getWeight(stack);
                if (stack.getItem() instanceof syvilor.items.equipment.rigs.RigItem rig) {
                    GridInventory inv = syvilor.items.equipment.rigs.RigUtils.getInventory(
                        stack, rig.getGridWidth(), rig.getGridHeight(), reg);
                    for (PlacedItem p : inv.getItems())
                        total += ItemWeightRegistry.getWeight(p.getItem().getStack());
                }
                if (stack.getItem() instanceof syvilor.items.equipment.backpack.BackpackItem bp) {
                    GridInventory inv = syvilor.items.equipment.backpack.BackpackUtils.getInventory(
                        stack, bp.getGridWidth(), bp.getGridHeight(), reg);
                    for (PlacedItem p : inv.getItems())
                        total += ItemWeightRegistry.getWeight(p.getItem().getStack());
                }
                if (stack.getItem() instanceof syvilor.items.equipment.pouch.PouchItem pouch) {
                    GridInventory inv = syvilor.items.equipment.pouch.PouchUtils.getInventory(
                        stack, pouch.getGridWidth(), pouch.getGridHeight(), reg);
                    for (PlacedItem p : inv.getItems())
                        total += ItemWeightRegistry.getWeight(p.getItem().getStack());
                }
            }
        }
        PocketInventory pockets = character.getPocketInventory();
        // Includes the special pocket slots as well as the four ordinary ones.
        for (int i = 0; i < PocketInventory.SLOT_COUNT; i++) {
            PlacedItem placed = pockets.getItem(i);
            if (placed != null)
                total += ItemWeightRegistry.getWeight(placed.getItem().getStack());
        }
        return total;
    }

    /**
     * Converts grams to kilograms with three decimals, so 12345 becomes "12.345 kg". String.format
     * uses the default locale, so the decimal separator can differ.
     */
    public static String formatKg(int grams) {
        return String.format("%.3f kg", grams / 1000.0);
    }
}
