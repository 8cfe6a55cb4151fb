package syvilor.flea;

import syvilor.items.ModItems;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The flea market's buy level requirement, computed item by item: the highest of
 * the base minimum {@link FleaConfig#MIN_LEVEL} and every matching category,
 * sub-category and per-item rule below. An item is buyable once the player's
 * level reaches {@code requiredLevel}.
 */
public final class FleaBuyRules {
    private FleaBuyRules() {}

    /**
     * Insertion order has no effect on the result because only the maximum is kept.
     */
    private static final Map<FleaSubCategory, Integer> LEVEL_BY_BUCKET = new LinkedHashMap<>();
    private static final Map<FleaCategory, Integer> LEVEL_BY_CATEGORY = new LinkedHashMap<>();
    /**
     * Keys are suppliers, resolved by get() on every lookup rather than when this map is filled.
     */
    private static final Map<Supplier<Item>, Integer> LEVEL_BY_ITEM = new LinkedHashMap<>();

    static {
        // Sub-category rules; every matching bucket is considered and the highest level wins.
        LEVEL_BY_BUCKET.put(FleaSubCategory.ASSAULT_RIFLES, 25);
        LEVEL_BY_BUCKET.put(FleaSubCategory.BOLT_ACTION_RIFLES, 20);
        LEVEL_BY_BUCKET.put(FleaSubCategory.SMGS, 20);
        LEVEL_BY_BUCKET.put(FleaSubCategory.GRENADES, 20);
        LEVEL_BY_BUCKET.put(FleaSubCategory.BACKPACKS, 25);
        LEVEL_BY_BUCKET.put(FleaSubCategory.EYEWEAR, 25);
        LEVEL_BY_BUCKET.put(FleaSubCategory.HEADWEAR, 20);
        LEVEL_BY_BUCKET.put(FleaSubCategory.ELECTRONICS, 20);
        LEVEL_BY_BUCKET.put(FleaSubCategory.ENERGY_ELEMENTS, 20);
        LEVEL_BY_BUCKET.put(FleaSubCategory.FLAMMABLE_MATERIALS, 20);
        LEVEL_BY_BUCKET.put(FleaSubCategory.HOUSEHOLD_GOODS, 20);
        LEVEL_BY_BUCKET.put(FleaSubCategory.MEDICAL_SUPPLIES, 20);
        LEVEL_BY_BUCKET.put(FleaSubCategory.VALUABLES, 30);
        LEVEL_BY_BUCKET.put(FleaSubCategory.OTHER_BARTER, 25);

        // Only CONTAINERS has a category rule. FleaCategory.of picks CONTAINERS for a
        // StashContainerItem before any other check.
        LEVEL_BY_CATEGORY.put(FleaCategory.CONTAINERS, 25);

        // Explicit per-item overrides.
        LEVEL_BY_ITEM.put(ModItems.PU_SCOPE_3_5X, 25);

        // Per-item rules can only raise the level, never lower it. A value below what a category
        // or bucket already gives has no effect: 20 against a VALUABLES match of 30 still yields
        // 30.
        LEVEL_BY_ITEM.put(ModItems.TOURNIQUET, 20);
        LEVEL_BY_ITEM.put(ModItems.HEMOSTAT, 20);
        LEVEL_BY_ITEM.put(ModItems.CALOK_B, 20);
        LEVEL_BY_ITEM.put(ModItems.BANDAGE, 20);
        LEVEL_BY_ITEM.put(ModItems.ARMY_BANDAGE, 20);
        LEVEL_BY_ITEM.put(ModItems.SPLINT, 20);
        LEVEL_BY_ITEM.put(ModItems.ALUMINUM_SPLINT, 20);
        LEVEL_BY_ITEM.put(ModItems.TIGZRESQ_SPLINT, 20);
        LEVEL_BY_ITEM.put(ModItems.VASELINE_BALM, 20);
        LEVEL_BY_ITEM.put(ModItems.GOLDENSTAR_BALM, 20);
        LEVEL_BY_ITEM.put(ModItems.CMS, 20);
        LEVEL_BY_ITEM.put(ModItems.SURV12, 35);
        LEVEL_BY_ITEM.put(ModItems.AFAK, 30);
        LEVEL_BY_ITEM.put(ModItems.GRIZZLY, 30);
        LEVEL_BY_ITEM.put(ModItems.IBUPROFEN, 20);
        LEVEL_BY_ITEM.put(ModItems.ANALGIN, 20);
        LEVEL_BY_ITEM.put(ModItems.AUGMENTIN, 20);

        LEVEL_BY_ITEM.put(ModItems.VIRTEX_PROGRAMMABLE_PROCESSOR, 35);
        LEVEL_BY_ITEM.put(ModItems.VPX_FLASH_STORAGE_MODULE, 35);
        LEVEL_BY_ITEM.put(ModItems.MILITARY_POWER_FILTER, 35);
        LEVEL_BY_ITEM.put(ModItems.GREENBAT_BATTERY, 35);
        LEVEL_BY_ITEM.put(ModItems.PHASED_ARRAY_ELEMENT, 40);
        LEVEL_BY_ITEM.put(ModItems.MILITARY_BATTERY, 40);
        LEVEL_BY_ITEM.put(ModItems.LEDX_SKIN_TRANSILLUMINATOR, 35);
    }

    /**
     * The level a character must be to buy this item. Items without a higher
     * rule require {@link FleaConfig#MIN_LEVEL}, so level 15 is the floor for everything.
     */
    public static int requiredLevel(ItemStack stack) {
        // Every rule is combined with Math.max, so the result is never below MIN_LEVEL and the
        // order of the three passes does not matter. For example, a stash container that also
        // matches BACKPACKS gives max(15, 25, 25) = 25.
        int required = FleaConfig.MIN_LEVEL;

        Integer inherent = LEVEL_BY_CATEGORY.get(FleaCategory.of(stack));
        if (inherent != null) required = Math.max(required, inherent);

        // Every bucket is tested, not just the first match, so an item in several sub-categories
        // takes the highest of them.
        for (Map.Entry<FleaSubCategory, Integer> entry : LEVEL_BY_BUCKET.entrySet()) {
            if (entry.getKey().matches(stack)) required = Math.max(required, entry.getValue());
        }

        for (Map.Entry<Supplier<Item>, Integer> entry : LEVEL_BY_ITEM.entrySet()) {
            if (stack.is(entry.getKey().get())) required = Math.max(required, entry.getValue());
        }
        return required;
    }

    /** True if a character of the given level may purchase this item. */
    public static boolean canBuy(ItemStack stack, int playerLevel) {
        // The comparison is inclusive, so a level-15 character can buy items that need only the
        // floor level.
        return playerLevel >= requiredLevel(stack);
    }
}
