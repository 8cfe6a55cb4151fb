/*
 * Holds seven fixed slots of placed items: indexes 0 to 3 are ordinary pockets and 4 to 6 are
 * special slots. The static predicates hold the placement rules: ordinary pockets take only 1x1
 * items of any kind, and special slots take any size but only CMS or SURV12 stacks. setItem does
 * not check those rules, so callers test fitsIn and canPlaceIn first. State is saved under one
 * "slot_i" key per filled slot, and loading rebuilds every slot from those keys.
 */
package syvilor.inventory.grid;

import syvilor.items.ModItems;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class PocketInventory {
    public static final int POCKET_COUNT = 4;
    public static final int SPECIAL_COUNT = 3;
    public static final int SLOT_COUNT = POCKET_COUNT + SPECIAL_COUNT;

    /**
     * Negative indexes and indexes of 7 or more are neither ordinary nor special, so this returns
     * false for them.
     */
    public static boolean isSpecial(int slot) {
        return slot >= POCKET_COUNT && slot < SLOT_COUNT;
    }

    public static boolean fitsIn(int slot, int itemWidth, int itemHeight) {
        return isSpecial(slot) || (itemWidth == 1 && itemHeight == 1);
    }

    public static boolean fitsIn(int slot, GridItem item) {
        return fitsIn(slot, item.getWidth(), item.getHeight());
    }

    /**
     * Ordinary pockets accept any stack here; their limit is size, which fitsIn enforces.
     */
    public static boolean canPlaceIn(int slot, ItemStack stack) {
        if (!isSpecial(slot)) return true;
        return stack.is(ModItems.CMS.get())
            || stack.is(ModItems.SURV12.get());
    }

    private final PlacedItem[] slots = new PlacedItem[SLOT_COUNT];

    public int size() {
        return slots.length;
    }

    public PlacedItem getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, PlacedItem item) {
        slots[slot] = item;
    }

    public void removeItem(int slot) {
        slots[slot] = null;
    }

    public CompoundTag saveNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        for (int i = 0; i < slots.length; i++) {
            PlacedItem pi = slots[i];
            if (pi != null) {
                tag.put("slot_" + i, pi.save(provider));
            }
        }
        return tag;
    }

    /**
     * A slot whose key is absent is set to null, so loading fully replaces any earlier contents
     * rather than merging with them.
     */
    public void loadNBT(CompoundTag tag, HolderLookup.Provider provider) {
        for (int i = 0; i < slots.length; i++) {
            String key = "slot_" + i;
            if (tag.contains(key)) {
                slots[i] = PlacedItem.load(tag.getCompound(key), provider);
            } else {
                slots[i] = null;
            }
        }
    }
}
