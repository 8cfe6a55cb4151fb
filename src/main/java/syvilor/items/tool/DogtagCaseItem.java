/*
 * A single-stack container item that carries a 10x10 grid inventory and accepts only the bear and
 * usec dogtag items. The grid lives in the stack's custom data under one key: loadInventory builds
 * a fresh grid from a copy of that data, and persistInventory writes the grid back. Because
 * loading works on a copy, changes made to a loaded grid reach the stack only when
 * persistInventory is called with it.
 */
package syvilor.items.tool;

import syvilor.inventory.grid.GridInventory;
import syvilor.items.ModItems;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

public class DogtagCaseItem extends Item implements StashContainerItem {
    public static final int GRID_WIDTH = 10;
    public static final int GRID_HEIGHT = 10;
    private static final String INVENTORY_TAG = "dogtag_case_inventory";

    public DogtagCaseItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    public static boolean isDogtagCase(ItemStack stack) {
        return stack.is(ModItems.DOGTAG_CASE.get());
    }

    public static boolean isAllowedDogtag(ItemStack stack) {
        return stack.is(ModItems.BEAR_DOGTAG.get()) || stack.is(ModItems.USEC_DOGTAG.get());
    }

    /**
     * True only when the container is this case and the content is not an allowed dogtag; any
     * other container yields false, so this check only vetoes placements into dogtag cases.
     */
    public static boolean rejectsPlacement(ItemStack containerStack, ItemStack contentStack) {
        return isDogtagCase(containerStack) && !isAllowedDogtag(contentStack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("10x10 internal grid (100 slots) for dogtags only"));
        super.appendHoverText(stack, context, tooltip, flag);
    }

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
        GridInventory inventory = new GridInventory(GRID_WIDTH, GRID_HEIGHT);
        // A stack with no custom data falls back to the empty component, which gives an empty tag
        // below and therefore an empty 10x10 grid.
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag root = data.copyTag();
        // When the key is absent, the grid is returned empty rather than failing.
        if (root.contains(INVENTORY_TAG)) {
            inventory.loadNBT(root.getCompound(INVENTORY_TAG), provider);
        }
        return inventory;
    }

    @Override
    public void persistInventory(ItemStack stack, GridInventory inventory, HolderLookup.Provider provider) {
        CompoundTag inventoryTag = inventory.saveNBT(provider);
        // Starting from the existing custom data keeps any other keys stored there; only the
        // inventory key is overwritten, and because copyTag returns a copy, the edited tag must be
        // set back onto the stack.
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag root = data.copyTag();
        root.put(INVENTORY_TAG, inventoryTag);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }

    @Override
    public boolean isAllowedItem(ItemStack content) {
        return isAllowedDogtag(content);
    }
}
