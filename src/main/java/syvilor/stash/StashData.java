/*
 * Holds one player's stash grid, eleven columns wide, together with two shop bundle purchase
 * flags, and converts them to and from an NBT compound. The grid starts at thirty rows and only
 * grows, up to a ceiling of 194 rows, through setStashHeight or upgradeStashHeight. save writes
 * the items, the row count and both flags. load restores the row count before reading the items,
 * so the grid already has the saved height when its contents are read.
 */
package syvilor.stash;

import syvilor.inventory.grid.GridInventory;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/**
 * Persistent stash bundle for a player.
 */
public class StashData {
    public static final int WIDTH = 11;
    public static final int STARTING_HEIGHT = 30;

    public static final int MAX_HEIGHT = 194;

    public static final int HIDEOUT_ROWS_PER_LEVEL = 14;

    private final GridInventory stash = new GridInventory(WIDTH, STARTING_HEIGHT);

    private boolean shopStashBundlePurchased;
    private boolean shopStashMaxBundlePurchased;

    public GridInventory getStash() {
        return stash;
    }

    public boolean hasPurchasedShopStashBundle() {
        return shopStashBundlePurchased;
    }

    public void markShopStashBundlePurchased() {
        shopStashBundlePurchased = true;
    }

    public boolean hasPurchasedShopStashMaxBundle() {
        return shopStashMaxBundlePurchased;
    }

    /**
     * Buying the max bundle also counts as buying the regular bundle, so both checks report true
     * afterwards.
     */
    public void markShopStashMaxBundlePurchased() {
        shopStashMaxBundlePurchased = true;
        shopStashBundlePurchased = true;
    }

    /** @return {@code true} stash expand สำเร็จ (ยังไม่ถึงเพดาน). */
    public boolean upgradeStashHeight(int additionalRows) {
        // Adds to the current height, so 30 rows plus 14 targets 44; a zero or negative count
        // never shrinks the grid because setStashHeight rejects targets at or below the current
        // height.
        return setStashHeight(stash.getHeight() + additionalRows);
    }

    /** @return {@code true} expand สำเร็จ (ยังไม่ถึงเพดาน {@link #MAX_HEIGHT}). */
    public boolean setStashHeight(int newHeight) {
        int clamped = Math.min(MAX_HEIGHT, newHeight);
        // At 194 rows, a request for 200 clamps to 194 and is rejected here; at 180 rows, the same
        // request grows the grid to 194 and succeeds.
        if (clamped <= stash.getHeight()) return false;
        stash.growHeight(clamped);
        return true;
    }

    public CompoundTag save(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.put("stash", stash.saveNBT(provider));
        tag.putInt("stashHeight", stash.getHeight());
        tag.putBoolean("shopStashBundlePurchased", shopStashBundlePurchased);
        tag.putBoolean("shopStashMaxBundlePurchased", shopStashMaxBundlePurchased);
        return tag;
    }

    public void load(CompoundTag tag, HolderLookup.Provider provider) {
        if (tag.contains("stashHeight")) {
            int savedHeight = tag.getInt("stashHeight");
            if (savedHeight > stash.getHeight()) {
                stash.growHeight(Math.min(savedHeight, MAX_HEIGHT));
            }
        }
        if (tag.contains("stash")) {
            stash.loadNBT(tag.getCompound("stash"), provider);
        }
        // A tag without these keys loads both flags as not purchased.
        shopStashBundlePurchased = tag.getBoolean("shopStashBundlePurchased");
        shopStashMaxBundlePurchased = tag.getBoolean("shopStashMaxBundlePurchased");
    }
}
