/*
 * Sorts items into the flea market's browsing categories and checks a stack against a chosen
 * category. of decides a stack's category in a fixed order: stash containers first, then items
 * that fit any worn-gear slot, then a mapping of the registry's item category. matches and the
 * buy-level rules both rely on of. byName turns a stored constant name back into a category, and
 * label and translationKey supply display text.
 */
package syvilor.flea;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.category.ItemCategory;
import syvilor.items.category.ItemCategoryRegistry;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.tool.StashContainerItem;

import java.util.Locale;
import java.util.Set;

import net.minecraft.world.item.ItemStack;

public enum FleaCategory {
    ALL("All"),
    WEAPONS("Weapons"),
    AMMO("Ammo"),
    WEAPON_PARTS("Weapon Parts"),
    GEAR("Gear"),
    CONTAINERS("Containers"),
    MEDICAL("Medical"),
    FOOD("Food"),
    BARTER("Barter Items"),
    MISC("Misc");

    private final String label;

    FleaCategory(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    /**
     * For example, WEAPON_PARTS gives "ui.syvilor.flea.category.weapon_parts". Locale.ROOT
     * keeps the lowercasing the same in every locale.
     */
    public String translationKey() {
        return "ui.syvilor.flea.category." + name().toLowerCase(Locale.ROOT);
    }

    public static FleaCategory of(ItemStack stack) {
        // This is checked before worn gear, so an item that is both a stash container and fits a
        // gear slot lands in CONTAINERS.
        if (stack.getItem() instanceof StashContainerItem) return CONTAINERS;
        if (isWornGear(stack)) return GEAR;
        return fromItemCategory(ItemCategoryRegistry.getCategory(stack.getItem()));
    }

    public static FleaCategory fromItemCategory(ItemCategory cat) {
        return switch (cat) {
            case WEAPON -> WEAPONS;
            case Round -> AMMO;
            case MAGAZINE, MOUNT -> WEAPON_PARTS;
            // Registry gear types also map to GEAR, so an item that fits none of the listed slots
            // but carries one of these categories still lands in GEAR.
            case Armor_vest, HELMET, CLOTHING, RIG, BACKPACK -> GEAR;
            case Medkit, Injury_treatment, Pills -> MEDICAL;
            case FOOD, DRINK -> FOOD;
            case RESOURCE, BUILDING_MATERIAL, ENERGY_ELEMENT, HOUSEHOLD, FLAMMABLE_MATERIAL, TOOL, VALUABLE, ELECTRONICS, MEDICAL_SUPPLY -> BARTER;
            // Any registry category not listed above falls to MISC.
            default -> MISC;
        };
    }

    /**
     * Gear category covers all wearable equipment slots.
     */
    private static boolean isWornGear(ItemStack stack) {
        if (!(stack.getItem() instanceof EquipmentItem gear)) return false;
        for (EquipmentSlotType slot : GEAR_SLOTS) {
            if (gear.isValidForSlot(slot)) return true;
        }
        return false;
    }

    private static final Set<EquipmentSlotType> GEAR_SLOTS = Set.of(
        EquipmentSlotType.ARMBAND,
        EquipmentSlotType.BODY_ARMOR,
        EquipmentSlotType.BACKPACK,
        EquipmentSlotType.TACTICAL_RIG,
        EquipmentSlotType.EARPIECE,
        EquipmentSlotType.EYEWEAR,
        EquipmentSlotType.FACE_COVER,
        EquipmentSlotType.HEADWEAR,
        EquipmentSlotType.POUCH,
        EquipmentSlotType.UNIFORM
    );

    public boolean matches(ItemStack stack) {
        // ALL matches every stack without classifying it; any other category classifies the stack
        // with of on each call.
        return this == ALL || of(stack) == this;
    }

    public static FleaCategory byName(String name) {
        for (FleaCategory c : values()) {
            // The match is exact and case-sensitive against the constant name; an unknown or null
            // name yields ALL rather than failing.
            if (c.name().equals(name)) return c;
        }
        return ALL;
    }
}
