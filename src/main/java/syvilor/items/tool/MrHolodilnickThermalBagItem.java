/*
 * Implements a single-stack carried container whose 8x8 grid accepts only food and drink items
 * from a fixed set. loadInventory rebuilds the grid from a custom-data key on each call, and
 * persistInventory writes it back into that key. The allowed set is built lazily on first lookup
 * and then reused by isAllowedItem and rejectsPlacement.
 */
package syvilor.items.tool;

import syvilor.inventory.grid.GridInventory;
import syvilor.items.ModItems;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

public class MrHolodilnickThermalBagItem extends Item implements StashContainerItem {
    /**
     * Together the two sides give 64 cells, matching the hard-coded tooltip text.
     */
    public static final int GRID_WIDTH = 8;
    public static final int GRID_HEIGHT = 8;

    /**
     * Key inside the stack's custom data that holds the saved grid. Changing it leaves grids
     * already saved under the old key unread.
     */
    private static final String INVENTORY_TAG = "holodilnick_inventory";
    /**
     * Lazily filled cache of allowed item types. Because it is volatile, a completed set assigned
     * by one thread is seen by others.
     */
    private static volatile Set<Item> FOOD_DRINK_ITEMS;

    public MrHolodilnickThermalBagItem(Properties properties) {
        // A stack size of one keeps each stack's custom data tied to a single bag's contents.
        super(properties.stacksTo(1));
    }

    public static boolean isThermalBag(ItemStack stack) {
        return stack.is(ModItems.MR_HOLODILNICK_THERMAL_BAG.get());
    }

    public static boolean isAllowedFoodOrDrink(ItemStack stack) {
        return foodDrinkItems().contains(stack.getItem());
    }

    /**
     * True only for a thermal bag paired with a disallowed item. Every other container yields
     * false, so the check can run on any placement.
     */
    public static boolean rejectsPlacement(ItemStack containerStack, ItemStack contentStack) {
        return isThermalBag(containerStack) && !isAllowedFoodOrDrink(contentStack);
    }

    private static Set<Item> foodDrinkItems() {
        // After the first call fills and publishes the set, later calls return it directly. Edits
        // to the lists therefore apply only in a fresh run.
        Set<Item> items = FOOD_DRINK_ITEMS;
        if (items != null) {
            return items;
        }

        // The set is filled locally and assigned only once complete, so readers never observe a
        // partial set.
        items = new HashSet<>();

        addAll(items,
            ModItems.MRE,
            ModItems.EMELYA_CROUTONS,
            ModItems.ARMY_CRACKERS,
            ModItems.RYE_CROUTONS,
            ModItems.SLICKERS_BAR,
            ModItems.ALYONKA_CHOCOLATE,
            ModItems.CONDENSED_MILK,
            ModItems.CANNED_BEEF_STEW_SMALL,
            ModItems.CANNED_HERRING,
            ModItems.CANNED_PACIFIC_SAURY,
            ModItems.CANNED_BEEF_STEW_LARGE,
            ModItems.CANNED_HUMPBACK_SALMON,
            ModItems.SALTY_DOG_SAUSAGE,
            ModItems.CANNED_SPRATS,
            ModItems.CANNED_GREEN_PEAS,
            ModItems.TARKER_DRIED_MEAT,
            ModItems.INSTANT_NOODLES,
            ModItems.SQUASH_SPREAD,
            ModItems.ISKRA_RATION,
            ModItems.CANNED_DUCK_PATE
        );

        addAll(items,
            ModItems.WATER_BOTTLE,
            ModItems.PURIFIED_WATER,
            ModItems.EMERGENCY_WATER_RATION,
            ModItems.AQUAMARI
        );

        addAll(items,
            ModItems.APPLE_JUICE,
            ModItems.GRAND_JUICE,
            ModItems.PINEAPPLE_JUICE,
            ModItems.VITA_JUICE
        );

        addAll(items,
            ModItems.RAT_COLA,
            ModItems.TAR_COLA,
            ModItems.ICE_GREEN_TEA
        );

        addAll(items,
            ModItems.HOT_ROD,
            ModItems.MAX_ENERGY
        );

        addAll(items,
            ModItems.WHISKEY,
            ModItems.VODKA,
            ModItems.PEVKO_BEER
        );

        addAll(items,
            ModItems.PACK_OF_MILK,
            ModItems.KVASS
        );

        FOOD_DRINK_ITEMS = items;
        return items;
    }

    @SafeVarargs
    private static void addAll(Set<Item> target, Supplier<? extends Item>... suppliers) {
        for (Supplier<? extends Item> supplier : suppliers) {
            // A null supplier result is skipped, keeping null out of the set.
            Item item = supplier.get();
            if (item != null) {
                target.add(item);
            }
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("8x8 internal grid (64 slots) for food & drinks"));
        super.appendHoverText(stack, context, tooltip, flag);
    }

    // ------------------------------------------------------------------------
    // StashContainerItem implementation
    // ------------------------------------------------------------------------

    @Override
    public int getGridWidth() {
        return GRID_WIDTH;
    }

    @Override
    public int getGridHeight() {
        return GRID_HEIGHT;
    }

    @Override
    public GridInventory loadInventory(ItemStack stack, HolderLookup.Provider provider) {
        // A new empty grid is created on every call. Changes persist only through
        // persistInventory.
        GridInventory inventory = new GridInventory(GRID_WIDTH, GRID_HEIGHT);
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag root = data.copyTag();
        // A bag with no saved key, such as a new one, yields the empty grid.
        if (root.contains(INVENTORY_TAG)) {
            inventory.loadNBT(root.getCompound(INVENTORY_TAG), provider);
        }
        return inventory;
    }

    @Override
    public void persistInventory(ItemStack stack, GridInventory inventory, HolderLookup.Provider provider) {
        CompoundTag inventoryTag = inventory.saveNBT(provider);
        // The existing custom data is copied and extended, so other keys already stored on the
        // stack are kept.
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag root = data.copyTag();
        root.put(INVENTORY_TAG, inventoryTag);
        // Setting a new component is what stores the change, since the copied tag is detached from
        // the stack.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }

    @Override
    public boolean isAllowedItem(ItemStack content) {
        return isAllowedFoodOrDrink(content);
    }
}
