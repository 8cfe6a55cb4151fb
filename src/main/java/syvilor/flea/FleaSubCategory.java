/*
 * Defines the flea market browse subcategories as a tree: each constant is either a root under a
 * top-level FleaCategory or a child of an earlier subcategory. Each constant records its top-level
 * category, its optional parent subcategory and a display label. The static queries scan values()
 * in declaration order to list roots and direct children. matches filters an ItemStack by first
 * requiring the top-level category and every ancestor subcategory to accept it, then applying a
 * test specific to the constant. byName turns a stored constant name back into a constant.
 */
package syvilor.flea;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ammo.AmmoItem;
import syvilor.items.category.ItemCategory;
import syvilor.items.category.ItemCategoryRegistry;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.WeaponClass;
import syvilor.items.weaponmod.WeaponModItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.world.item.ItemStack;

/**
 * Flea market browse subcategories.
 * A subcategory belongs to a top-level category and may itself be the parent of further subcategories.
 */
public enum FleaSubCategory {
    // Weapons > Guns
    GUNS(FleaCategory.WEAPONS, "Guns"),
    // Weapons > Melee
    MELEE(FleaCategory.WEAPONS, "Melee"),
    // Weapons > Grenades
    GRENADES(FleaCategory.WEAPONS, "Grenades"),
    /**
     * These constants use the subcategory constructor, so each parent must be declared above them;
     * they inherit WEAPONS through GUNS.
     */
    PISTOLS(GUNS, "Pistols"),
    SMGS(GUNS, "SMGs"),
    SHOTGUNS(GUNS, "Shotguns"),
    ASSAULT_RIFLES(GUNS, "Assault Rifles"),
    ASSAULT_CARBINES(GUNS, "Assault Carbines"),
    BOLT_ACTION_RIFLES(GUNS, "Bolt-Action Rifles"),
    MARKSMAN_RIFLES(GUNS, "Marksman Rifles"),
    /**
     * Nested two levels deep: PUMP_SHOTGUNS has parentSub SHOTGUNS, whose parentSub is GUNS, and
     * parent() still returns WEAPONS.
     */
    PUMP_SHOTGUNS(SHOTGUNS, "Pump-Action"),
    SEMI_AUTO_SHOTGUNS(SHOTGUNS, "Semi-Auto"),

    // Ammo by caliber
    AMMO_545X39(FleaCategory.AMMO, "5.45x39mm"),
    /**
     * Each ammo label reads the same as the caliber literal matches passes to hasCaliber, but
     * matching uses the literal, so editing a label alone does not change which stacks match.
     */
    AMMO_556X45(FleaCategory.AMMO, "5.56x45mm"),
    AMMO_762X39(FleaCategory.AMMO, "7.62x39mm"),
    AMMO_762X54R(FleaCategory.AMMO, "7.62x54R"),
    AMMO_9X19(FleaCategory.AMMO, "9x19mm Parabellum"),
    AMMO_12X70(FleaCategory.AMMO, "12x70mm"),
    AMMO_366TKM(FleaCategory.AMMO, ".366 TKM"),

    // Weapon Parts
    MAGAZINES(FleaCategory.WEAPON_PARTS, "Magazines"),
    SIGHTS(FleaCategory.WEAPON_PARTS, "Sights"),
    MOUNTS(FleaCategory.WEAPON_PARTS, "Mounts"),
    HANDGUARDS(FleaCategory.WEAPON_PARTS, "Handguards"),

    // Gear
    ARMBANDS(FleaCategory.GEAR, "Armbands"),
    ARMOR_VESTS(FleaCategory.GEAR, "Armor Vests"),
    BACKPACKS(FleaCategory.GEAR, "Backpacks"),
    CHEST_RIGS(FleaCategory.GEAR, "Chest Rigs"),
    EARPIECES(FleaCategory.GEAR, "Earpieces"),
    EYEWEAR(FleaCategory.GEAR, "Eyewear"),
    FACE_COVER(FleaCategory.GEAR, "Face Cover"),
    HEADWEAR(FleaCategory.GEAR, "Headwear"),
    SECURE_CONTAINERS(FleaCategory.GEAR, "Secure Containers"),

    // Medical
    MEDKITS(FleaCategory.MEDICAL, "Medkits"),
    INJURY_TREATMENT(FleaCategory.MEDICAL, "Injury Treatment"),
    PILLS(FleaCategory.MEDICAL, "Pills"),

    // Food
    MEALS(FleaCategory.FOOD, "Food"),
    DRINKS(FleaCategory.FOOD, "Drinks"),

    // Barter
    BUILDING_MATERIALS(FleaCategory.BARTER, "Building Materials"),
    ELECTRONICS(FleaCategory.BARTER, "Electronics"),
    MEDICAL_SUPPLIES(FleaCategory.BARTER, "Medical Supplies"),
    ENERGY_ELEMENTS(FleaCategory.BARTER, "Energy Elements"),
    FLAMMABLE_MATERIALS(FleaCategory.BARTER, "Flammable Materials"),
    HOUSEHOLD_GOODS(FleaCategory.BARTER, "Household Goods"),
    TOOLS(FleaCategory.BARTER, "Tools"),
    VALUABLES(FleaCategory.BARTER, "Valuables"),
    OTHER_BARTER(FleaCategory.BARTER, "Other Goods"),

    // Miscellaneous
    INFO_ITEMS(FleaCategory.MISC, "Info Items"),
    SPECIAL_EQUIPMENT(FleaCategory.MISC, "Special Equipment");

    /**
     * Always set; for nested constants it is copied from the parent subcategory rather than passed
     * in.
     */
    private final FleaCategory parent;
    /**
     * Null marks a root subcategory that sits directly under its FleaCategory; of and childrenOf
     * rely on this.
     */
    private final FleaSubCategory parentSub;
    private final String label;

    FleaSubCategory(FleaCategory parent, String label) {
        this.parent = parent;
        this.parentSub = null;
        this.label = label;
    }

    /**
     * Copying parentSub.parent means every descendant reports the same top-level category as its
     * root.
     */
    FleaSubCategory(FleaSubCategory parentSub, String label) {
        this.parent = parentSub.parent;
        this.parentSub = parentSub;
        this.label = label;
    }

    public FleaCategory parent() { return parent; }
    public FleaSubCategory parentSub() { return parentSub; }
    public String label() { return label; }
    /**
     * Locale.ROOT keeps the lowercasing the same whatever the default locale is. ASSAULT_RIFLES
     * gives "ui.syvilor.flea.sub.assault_rifles".
     */
    public String translationKey() { return "ui.syvilor.flea.sub." + name().toLowerCase(Locale.ROOT); }

    /**
     * Returns only roots, so PISTOLS is not included for WEAPONS even though its parent is
     * WEAPONS. A fresh list is built on each call and is empty when the category has no roots.
     */
    public static List<FleaSubCategory> of(FleaCategory category) {
        List<FleaSubCategory> out = new ArrayList<>();
        for (FleaSubCategory candidate : values()) {
            if (candidate.parent == category && candidate.parentSub == null) out.add(candidate);
        }
        return out;
    }

    /**
     * Returns direct children only: for GUNS it gives PISTOLS through MARKSMAN_RIFLES, but not
     * PUMP_SHOTGUNS, which belongs to SHOTGUNS. Passing null returns every root subcategory across
     * all categories.
     */
    public static List<FleaSubCategory> childrenOf(FleaSubCategory sub) {
        List<FleaSubCategory> out = new ArrayList<>();
        for (FleaSubCategory candidate : values()) {
            if (candidate.parentSub == sub) out.add(candidate);
        }
        return out;
    }

    /**
     * Each call builds and discards a full list through a linear scan of values().
     */
    public static boolean hasChildren(FleaCategory category) { return !of(category).isEmpty(); }
    public static boolean hasChildren(FleaSubCategory sub) { return !childrenOf(sub).isEmpty(); }

    /** True when the stack matches this subcategory and all of its ancestors. */
    public boolean matches(ItemStack stack) {
        // A null or empty stack is rejected before the top-level category test.
        if (stack == null || stack.isEmpty() || !parent.matches(stack)) return false;
        // The check recurses up the tree. For a pump shotgun, PUMP_SHOTGUNS checks SHOTGUNS, which
        // checks GUNS, and each level repeats the category test before its own case runs.
        if (parentSub != null && !parentSub.matches(stack)) return false;
        // Looked up once before the switch, even though only some cases use it.
        ItemCategory cat = ItemCategoryRegistry.getCategory(stack.getItem());
        // The switch has no default, so any constant added to the enum needs its own case here or
        // the switch no longer compiles.
        return switch (this) {
            case GUNS -> stack.getItem() instanceof FirearmItem;
            // Anything that already passed the WEAPONS test and is neither a firearm nor a grenade
            // counts as melee.
            case MELEE -> !(stack.getItem() instanceof FirearmItem) && !isGrenade(stack);
            case GRENADES -> isGrenade(stack);
            case PISTOLS -> weaponClass(stack) == WeaponClass.PISTOL;
            case SMGS -> weaponClass(stack) == WeaponClass.SMG;
            case SHOTGUNS -> weaponClass(stack) == WeaponClass.SHOTGUN;
            case ASSAULT_RIFLES -> weaponClass(stack) == WeaponClass.ASSAULT_RIFLE;
            case ASSAULT_CARBINES -> weaponClass(stack) == WeaponClass.ASSAULT_CARBINE;
            // Bolt-action rifles map to WeaponClass.SNIPER and marksman rifles map to DMR.
            case BOLT_ACTION_RIFLES -> weaponClass(stack) == WeaponClass.SNIPER;
            case MARKSMAN_RIFLES -> weaponClass(stack) == WeaponClass.DMR;
            case PUMP_SHOTGUNS -> isPumpAction(stack);
            // Because SHOTGUNS must match first, this case accepts any shotgun that is not
            // pump-action.
            case SEMI_AUTO_SHOTGUNS -> !isPumpAction(stack);
            case AMMO_545X39 -> hasCaliber(stack, "5.45x39mm");
            case AMMO_556X45 -> hasCaliber(stack, "5.56x45mm");
            case AMMO_762X39 -> hasCaliber(stack, "7.62x39mm");
            case AMMO_762X54R -> hasCaliber(stack, "7.62x54R");
            case AMMO_9X19 -> hasCaliber(stack, "9x19mm Parabellum");
            case AMMO_12X70 -> hasCaliber(stack, "12x70mm");
            case AMMO_366TKM -> hasCaliber(stack, ".366 TKM");
            case MAGAZINES -> cat == ItemCategory.MAGAZINE;
            // Sights are matched by the mod slot string "scope", not by the label.
            case SIGHTS -> hasModSlot(stack, "scope");
            case MOUNTS -> hasModSlot(stack, "mount");
            case HANDGUARDS -> hasModSlot(stack, "handguard");
            case ARMBANDS -> fitsSlot(stack, EquipmentSlotType.ARMBAND);
            case ARMOR_VESTS -> fitsSlot(stack, EquipmentSlotType.BODY_ARMOR);
            case BACKPACKS -> fitsSlot(stack, EquipmentSlotType.BACKPACK);
            case CHEST_RIGS -> fitsSlot(stack, EquipmentSlotType.TACTICAL_RIG);
            case EARPIECES -> fitsSlot(stack, EquipmentSlotType.EARPIECE);
            case EYEWEAR -> fitsSlot(stack, EquipmentSlotType.EYEWEAR);
            case FACE_COVER -> fitsSlot(stack, EquipmentSlotType.FACE_COVER);
            case HEADWEAR -> fitsSlot(stack, EquipmentSlotType.HEADWEAR);
            // Secure containers are the items valid for the POUCH equipment slot.
            case SECURE_CONTAINERS -> fitsSlot(stack, EquipmentSlotType.POUCH);
            case MEDKITS -> cat == ItemCategory.Medkit;
            case INJURY_TREATMENT -> cat == ItemCategory.Injury_treatment;
            case PILLS -> cat == ItemCategory.Pills;
            case MEALS -> cat == ItemCategory.FOOD;
            case DRINKS -> cat == ItemCategory.DRINK;
            case BUILDING_MATERIALS -> cat == ItemCategory.BUILDING_MATERIAL;
            case ELECTRONICS -> cat == ItemCategory.ELECTRONICS;
            case MEDICAL_SUPPLIES -> cat == ItemCategory.MEDICAL_SUPPLY;
            case ENERGY_ELEMENTS -> cat == ItemCategory.ENERGY_ELEMENT;
            case FLAMMABLE_MATERIALS -> cat == ItemCategory.FLAMMABLE_MATERIAL;
            case HOUSEHOLD_GOODS -> cat == ItemCategory.HOUSEHOLD;
            case TOOLS -> cat == ItemCategory.TOOL;
            case VALUABLES -> cat == ItemCategory.VALUABLE;
            // The catch-all barter entry matches only items in the RESOURCE category.
            case OTHER_BARTER -> cat == ItemCategory.RESOURCE;
            case INFO_ITEMS -> cat == ItemCategory.INFO_ITEM;
            case SPECIAL_EQUIPMENT -> cat == ItemCategory.SPECIAL_ITEM;
        };
    }

    // ----- predicate helpers -----

    private static boolean hasCaliber(ItemStack stack, String caliber) {
        // Calling equals on the literal means an ammo item with a null caliber yields false
        // instead of throwing.
        return stack.getItem() instanceof AmmoItem ammo && caliber.equals(ammo.getCaliber());
    }

    private static boolean fitsSlot(ItemStack stack, EquipmentSlotType slot) {
        return stack.getItem() instanceof EquipmentItem gear && gear.isValidForSlot(slot);
    }

    private static boolean hasModSlot(ItemStack stack, String modSlot) {
        // The same null handling applies to a mod item with no mod slot.
        return stack.getItem() instanceof WeaponModItem mod && modSlot.equals(mod.getModSlot());
    }

    private static boolean isPumpAction(ItemStack stack) {
        // A non-firearm item yields false here. SEMI_AUTO_SHOTGUNS depends on its SHOTGUNS
        // ancestor check to exclude such items.
        return stack.getItem() instanceof FirearmItem gun && gun.isPumpAction();
    }

    private static WeaponClass weaponClass(ItemStack stack) {
        // Non-firearms give null, which never equals a WeaponClass constant, so every weapon-class
        // case returns false for them.
        return stack.getItem() instanceof FirearmItem gun ? gun.getWeaponClass() : null;
    }

    private static boolean isGrenade(ItemStack stack) {
        // The check uses the item's simple class name, so a class named FragGrenadeItem matches. A
        // subclass with a different name, or an anonymous class whose simple name is empty, does
        // not.
        return stack.getItem().getClass().getSimpleName().endsWith("GrenadeItem");
    }

    // ----- lookup -----

    public static FleaSubCategory byName(String name) {
        // Matching is exact and case-sensitive against the constant name, not against the label or
        // the translation key. Unlike valueOf, an unknown, null or empty name returns null instead
        // of throwing.
        if (name == null || name.isEmpty()) return null;
        for (FleaSubCategory candidate : values()) {
            if (candidate.name().equals(name)) return candidate;
        }
        return null;
    }
}
