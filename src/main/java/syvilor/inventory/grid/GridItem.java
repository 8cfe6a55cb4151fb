/*
 * Wraps an item stack with a base footprint and a rotation flag; getWidth and getHeight report the
 * footprint after rotation, and save and load carry all three through a round trip.
 */
package syvilor.inventory.grid;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class GridItem {

    /**
     * getStack hands out this instance, so changes made through it, such as GridInventory's
     * currency top-ups, alter the item in place.
     */
    private final ItemStack stack;

    private final int baseWidth;
    private final int baseHeight;

    private boolean rotated;

    public GridItem(ItemStack stack, int width, int height) {
        this.stack = stack;
        this.baseWidth = width;
        this.baseHeight = height;
    }

    public ItemStack getStack() {
        return stack;
    }

    public int getWidth() {
        var size = size();
        // Rotation swaps the two sides: a base of 1×2, once rotated, reports width 2 and height 1.
        return rotated ? size.height() : size.width();
    }

    public int getHeight() {
        var size = size();
        return rotated ? size.width() : size.height();
    }

    private GridItemSizeRegistry.ItemSize size() {
        // Items implementing DynamicGridSize are sized from the stack on every call, ignoring
        // baseWidth and baseHeight, so their footprint can change with the stack's data.
        if (stack.getItem() instanceof syvilor.inventory.grid.DynamicGridSize dynamicItem) {
            return dynamicItem.gridSize(stack);
        }
        return new GridItemSizeRegistry.ItemSize(baseWidth, baseHeight);
    }

    public boolean isRotated() {
        return rotated;
    }

    public void rotate() {
        rotated = !rotated;
    }

    // =========================
    // SAVE
    // =========================
    public CompoundTag save(HolderLookup.Provider provider) {

        CompoundTag tag = new CompoundTag();

        if (!stack.isEmpty()) {
            tag.put("stack", stack.save(provider));
        }

        // The base size is saved with rotation as a separate flag, so load restores the
        // orientation by rotating once.
        tag.putInt("baseWidth", baseWidth);
        tag.putInt("baseHeight", baseHeight);
        tag.putBoolean("rotated", rotated);

        return tag;
    }

    // =========================
    // LOAD
    // =========================
    public static GridItem load(CompoundTag tag,
                                HolderLookup.Provider provider) {

        ItemStack stack = ItemStack.parse(
                provider,
                tag.getCompound("stack")
        ).orElse(ItemStack.EMPTY);

        GridItem item = new GridItem(
                stack,
                tag.getInt("baseWidth"),
                tag.getInt("baseHeight")
        );

        if (tag.getBoolean("rotated")) {
            item.rotate();
        }

        return item;
    }
}
