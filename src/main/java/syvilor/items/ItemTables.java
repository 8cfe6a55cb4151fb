/*
 * Runs once at common setup and walks every holder in ModItems.ITEMS, writing into three static
 * tables. Each item gets a category keyed by its registry id string and, for ammo and weapon mods,
 * a weight in grams. A fixed set of starter-kit items then gets grid sizes. In categoryOf the
 * class tests run in order and the first match wins, so the order decides any item that fits more
 * than one test. Everything here calls get() on holders, so it needs the item registry to have
 * fired already.
 */
package syvilor.items;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.ItemWeightRegistry;
import syvilor.items.ammo.AmmoItem;
import syvilor.items.category.ItemCategory;
import syvilor.items.category.ItemCategoryRegistry;
import syvilor.items.currency.BScoinItem;
import syvilor.items.currency.EURItem;
import syvilor.items.currency.RublesItem;
import syvilor.items.currency.USDItem;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.food.FoodItem;
import syvilor.items.food.MREItem;
import syvilor.items.food.WaterBottleItem;
import syvilor.items.medical.AluminumSplintItem;
import syvilor.items.medical.ArmyBandageItem;
import syvilor.items.medical.AsepticBandageItem;
import syvilor.items.medical.CmsMedkitItem;
import syvilor.items.medical.HemostatItem;
import syvilor.items.medical.ItemPills;
import syvilor.items.medical.MedkitItem;
import syvilor.items.medical.SplintItem;
import syvilor.items.medical.Surv12Item;
import syvilor.items.medical.TigzresqSplintItem;
import syvilor.items.medical.TourniquetItem;
import syvilor.items.melee.SixKh5BayonetItem;
import syvilor.items.tool.F1GrenadeItem;
import syvilor.items.weaponmod.WeaponModItem;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Fills the item tables once the items exist: the category from each item's class, the weight the
 * ammo and weapon mods declare, and the grid size the starter kit gives an item. Items the code
 * states nothing for keep the tables' defaults (MISC, 0 g, 1x1, no short name).
 */
public final class ItemTables {

    private ItemTables() {}

    /** Call once the item registry has fired (common setup). */
    public static void registerAll() {
        // Only this register's entries are visited, so block items registered elsewhere are never
        // categorised or weighed here.
        for (DeferredHolder<Item, ? extends Item> holder : ModItems.ITEMS.getEntries()) {
            // The holder must already be bound to its built item, which is why registerAll must
            // run only after registration.
            Item item = holder.get();
            ItemCategory category = categoryOf(item);
            if (category != null) {
                // The key is the full id string, for example "syvilor:usd" for the USD holder. An
                // item that gets a null category is skipped here.
                ItemCategoryRegistry.register(BuiltInRegistries.ITEM.getKey(item).toString(), category);
            }
            // Declared in kilograms; the table holds grams.
            if (item instanceof AmmoItem ammo) {
                // Worked example: a round declaring 0.016 kg gives Math.round(16.0f) = 16 g, and
                // 0.049 kg gives 49 g. Any declared weight below 0.0005 kg rounds to 0 g.
                ItemWeightRegistry.register(item, Math.round(ammo.getWeight() * 1000f));
            } else if (item instanceof WeaponModItem mod) {
                ItemWeightRegistry.register(item, Math.round(mod.getWeight() * 1000f));
            }
        }
        // Sizes are set after the loop and do not depend on the categories or weights above.
        registerStarterKitSizes();
    }

    /** Null for items whose class states no category. */
    private static ItemCategory categoryOf(Item item) {
        // Checked first, so any class that extends a currency class is CURRENCY even if it would
        // also pass a later test.
        if (item instanceof RublesItem || item instanceof USDItem || item instanceof EURItem
                || item instanceof BScoinItem) return ItemCategory.CURRENCY;
        // F1GrenadeItem comes from the tool package, but this earlier test returns WEAPON before
        // the package rule at the end is reached.
        if (item instanceof FirearmItem || item instanceof SixKh5BayonetItem
                || item instanceof F1GrenadeItem) return ItemCategory.WEAPON;
        if (item instanceof AmmoItem) return ItemCategory.Round;
        // This is the only magazine class tested by name. Other magazine classes reach MAGAZINE
        // only by subclassing this one.
        if (item instanceof M9A3Mag17Item) return ItemCategory.MAGAZINE;
        if (item instanceof WeaponModItem) return ItemCategory.MOUNT;
        if (item instanceof MedkitItem) return ItemCategory.Medkit;
        if (item instanceof ItemPills) return ItemCategory.Pills;
        // This test comes after the MedkitItem test, so CmsMedkitItem lands here only if it does
        // not extend MedkitItem.
        if (item instanceof AsepticBandageItem || item instanceof ArmyBandageItem
                || item instanceof SplintItem || item instanceof AluminumSplintItem
                || item instanceof TigzresqSplintItem || item instanceof TourniquetItem
                || item instanceof HemostatItem || item instanceof CmsMedkitItem
                || item instanceof Surv12Item) return ItemCategory.Injury_treatment;
        // The drink flag passed to FoodItem chooses the category, for example vodka (isDrink true)
        // becomes DRINK and army_crackers (false) becomes FOOD.
        if (item instanceof FoodItem food) return food.isDrink() ? ItemCategory.DRINK : ItemCategory.FOOD;
        if (item instanceof MREItem) return ItemCategory.FOOD;
        if (item instanceof WaterBottleItem) return ItemCategory.DRINK;
        // Gear in any slot other than these four falls through to the package test and normally
        // ends at null.
        if (item instanceof EquipmentItem gear) {
            EquipmentSlotType slot = gear.getSlotType();
            if (slot == EquipmentSlotType.BODY_ARMOR) return ItemCategory.Armor_vest;
            if (slot == EquipmentSlotType.HEADWEAR) return ItemCategory.HELMET;
            if (slot == EquipmentSlotType.TACTICAL_RIG) return ItemCategory.RIG;
            if (slot == EquipmentSlotType.BACKPACK) return ItemCategory.BACKPACK;
        }
        // The rest of the tool package (bolts, batteries, figurines, fabric, ...) is named tools by it.
        if (item.getClass().getPackageName().equals("syvilor.items.tool")) return ItemCategory.TOOL;
        // A null return makes registerAll skip the category table, so the item keeps the table's
        // default category.
        return null;
    }

    /** The sizes BearStarterKit places these items with. */
    private static void registerStarterKitSizes() {
        // Each call passes the item followed by two dimensions, in the order GridItemSizeRegistry
        // takes them. The holders are read with get(), so they must already be bound.
        GridItemSizeRegistry.register(ModItems.BERKUT.get(), 4, 5);
        GridItemSizeRegistry.register(ModItems.PACA.get(), 3, 3);
        GridItemSizeRegistry.register(ModItems.COMMANDO.get(), 4, 3);
        GridItemSizeRegistry.register(ModItems.COMTAC_2.get(), 2, 2);
        GridItemSizeRegistry.register(ModItems.MRE.get(), 1, 2);
        GridItemSizeRegistry.register(ModItems.WATER_BOTTLE.get(), 1, 2);
        GridItemSizeRegistry.register(ModItems.CAR_FIRST_AID_KIT.get(), 2, 1);
        GridItemSizeRegistry.register(ModItems.M9A3.get(), 2, 1);
        GridItemSizeRegistry.register(ModItems.MP5.get(), 4, 2);
        GridItemSizeRegistry.register(ModItems.MP5_MAG_30.get(), 1, 2);
        GridItemSizeRegistry.register(ModItems.AK74M.get(), 5, 2);
        GridItemSizeRegistry.register(ModItems.AK74_6L23_MAG_30.get(), 1, 2);
        GridItemSizeRegistry.register(ModItems.SECURE_CONTAINER_ALPHA.get(), 2, 2);
        GridItemSizeRegistry.register(ModItems.SIX_KH5_BAYONET.get(), 2, 1);
    }
}
