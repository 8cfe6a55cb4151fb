package syvilor.items.equipment;

import syvilor.inventory.grid.GridInventory;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.tool.StashContainerItem;
import syvilor.loot.SlotLayout;
import syvilor.loot.search.ContainerSearchState;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Type-agnostic helper for working with any "ground loot container" —
 * {@link BackpackItem}, {@link RigItem}, {@link PouchItem} and
 * {@link StashContainerItem}.
 *
 * Each container still uses its own storage underneath, but the caller
 * only needs to treat them as a 2D grid.
 */
public class GroundContainerUtil {

    // ── Search-state NBT keys (shared across all container types) ──
    // Stored in the container's root CustomData NBT so the search state
    // is saved with the ItemStack.

    private static final String SEARCH_STATE_TAG         = "search_state";
    /**
     * Both keys sit in the root CustomData beside any other keys. rootTag and writeRoot carry the
     * whole tag, so those other keys survive.
     */
    private static final String SAVED_REVEALED_TAG       = "search_saved_revealed";

    /**
     * Returns true if the item is a type this utility knows how to fill
     * and read back. Callers should check this before treating an item
     * as a container.
     */
    public static boolean isContainer(ItemStack stack) {
        var item = stack.getItem();
        // Keep in step with the type checks in getInventory and saveInventory. getLayout covers
        // only the first three types.
        return item instanceof BackpackItem
            || item instanceof RigItem
            || item instanceof PouchItem
            || item instanceof syvilor.items.tool.StashContainerItem;
    }

    // ── Search-state API ──────────────────────────────────────────────────────
    // The boolean helpers below map onto {@link ContainerSearchState};
    // {@link #getSearchState} / {@link #setSearchState} expose the full lifecycle.

    /** True for any state other than NOT_SEARCHED. */
    public static boolean isSearched(ItemStack stack) {
        ContainerSearchState state = getSearchState(stack);
        // The states are listed explicitly, so any other ContainerSearchState value counts as
        // unsearched until it is added here.
        return state == ContainerSearchState.SEARCHED
                || state == ContainerSearchState.LOOTED
                || state == ContainerSearchState.EMPTY;
    }

    /** Sets SEARCHED or NOT_SEARCHED. */
    public static void setSearched(ItemStack stack, boolean searched) {
        // false writes NOT_SEARCHED explicitly instead of removing the tag. Both read back the
        // same.
        setSearchState(stack, searched
                ? ContainerSearchState.SEARCHED
                : ContainerSearchState.NOT_SEARCHED);
    }

    /**
     * Current persistent search state of the container. A missing tag or
     * an unknown stored value maps to {@link ContainerSearchState#NOT_SEARCHED}.
     */
    public static ContainerSearchState getSearchState(ItemStack stack) {
        CompoundTag root = rootTag(stack);
        if (!root.contains(SEARCH_STATE_TAG)) return ContainerSearchState.NOT_SEARCHED;
        try {
            // valueOf needs the exact constant name, which setSearchState stores via name().
            return ContainerSearchState.valueOf(root.getString(SEARCH_STATE_TAG));
        } catch (IllegalArgumentException e) {
            // Unknown stored value
            return ContainerSearchState.NOT_SEARCHED;
        }
    }

    public static void setSearchState(ItemStack stack, ContainerSearchState state) {
        CompoundTag root = rootTag(stack);
        // Stored by constant name, so renaming a constant makes existing stacks read as
        // NOT_SEARCHED.
        root.putString(SEARCH_STATE_TAG, state.name());
        writeRoot(stack, root);
    }

    /**
     * Saved revealed-slot count. 0 = "no saved progress yet".
     */
    public static int getSavedRevealedCount(ItemStack stack) {
        // getInt returns 0 for a missing key, which serves as the no-progress marker. A saved
        // count of 0 therefore looks the same as no save.
        return rootTag(stack).getInt(SAVED_REVEALED_TAG);
    }

    public static void saveSearchProgress(ItemStack stack, int revealedCount) {
        CompoundTag root = rootTag(stack);
        root.putInt(SAVED_REVEALED_TAG, revealedCount);
        writeRoot(stack, root);
    }

    /** Remove the saved-progress tag entirely. */
    public static void clearSearchProgress(ItemStack stack) {
        CompoundTag root = rootTag(stack);
        // Removes only the progress count; the search state tag stays.
        root.remove(SAVED_REVEALED_TAG);
        writeRoot(stack, root);
    }

    /** Shared CustomData root-tag reader. Never null. */
    private static CompoundTag rootTag(ItemStack stack) {
        // copyTag returns a copy, so edits take effect only once they are written back through
        // writeRoot.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /** Shared CustomData root-tag writer. */
    private static void writeRoot(ItemStack stack, CompoundTag root) {
        // Replaces the whole CUSTOM_DATA component with the edited copy.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }

    /**
     * Read the persisted inventory from a container ItemStack. Returns
     * null if the item is not a known container type.
     */
    public static GridInventory getInventory(ItemStack stack, HolderLookup.Provider registries) {
        var item = stack.getItem();
        // Backpacks, rigs and pouches load through their own utils using the item's declared grid
        // size. Stash containers load themselves.
        if (item instanceof BackpackItem bp) {
            return BackpackUtils.getInventory(stack, bp.getGridWidth(), bp.getGridHeight(), registries);
        }
        if (item instanceof RigItem rig) {
            return RigUtils.getInventory(stack, rig.getGridWidth(), rig.getGridHeight(), registries);
        }
        if (item instanceof PouchItem pouch) {
            return PouchUtils.getInventory(stack, pouch.getGridWidth(), pouch.getGridHeight(), registries);
        }
        if (item instanceof syvilor.items.tool.StashContainerItem sc) {
            return sc.loadInventory(stack, registries);
        }
        // Returns null rather than an empty grid, so callers can tell "not a container" from
        // "empty container".
        return null;
    }

    /**
     * Slot layout of a backpack, rig or pouch. Returns an empty list for
     * any other item.
     */
    public static java.util.List<SlotLayout> getLayout(ItemStack stack) {
        var item = stack.getItem();
        if (item instanceof BackpackItem bp) {
            // Copies each item's own slot entries into the shared SlotLayout record: position and
            // size only.
            return bp.getLayout().stream()
                .map(s -> new SlotLayout(s.x(), s.y(), s.width(), s.height()))
                .toList();
        }
        if (item instanceof RigItem rig) {
            return rig.getLayout().stream()
                .map(s -> new SlotLayout(s.x(), s.y(), s.width(), s.height()))
                .toList();
        }
        if (item instanceof PouchItem pouch) {
            return pouch.getLayout().stream()
                .map(s -> new SlotLayout(s.x(), s.y(), s.width(), s.height()))
                .toList();
        }
        // Stash containers also land here and report no layout.
        return java.util.List.of();
    }

    /** True if the stack is a container whose inventory holds at least one item. */
    public static boolean hasContents(ItemStack stack, HolderLookup.Provider registries) {
        GridInventory inv = getInventory(stack, registries);
        // A null inventory, meaning not a container, counts as having no contents.
        return inv != null && !inv.getItems().isEmpty();
    }

    /** Persist an inventory back into the container ItemStack. */
    public static void saveInventory(ItemStack stack, GridInventory inventory, HolderLookup.Provider registries) {
        var item = stack.getItem();
        // Item types outside these four are ignored, and the inventory is not written anywhere.
        if (item instanceof BackpackItem) {
            BackpackUtils.saveInventory(stack, inventory, registries);
        } else if (item instanceof RigItem) {
            RigUtils.saveInventory(stack, inventory, registries);
        } else if (item instanceof PouchItem) {
            PouchUtils.saveInventory(stack, inventory, registries);
        } else if (item instanceof syvilor.items.tool.StashContainerItem sc) {
            sc.persistInventory(stack, inventory, registries);
        }
    }
}
