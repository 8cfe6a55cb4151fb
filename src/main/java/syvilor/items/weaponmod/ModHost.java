package syvilor.items.weaponmod;

import syvilor.component.ModDataComponents;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

/**
 * An item that can host other mods in named slots. A slot name with a numeric suffix
 * ({@code "tactical_2"}) accepts the same mods as its base slot ({@code "tactical"}).
 * Installed mods are stored in the {@link ModDataComponents#WEAPON_MODS} component, in slot order.
 */
public interface ModHost {

    /** Ordered slot names this item exposes. */
    List<String> getModSlots();

    /** Installed mod stacks keyed by slot, limited to this host's slots. */
    default Map<String, ItemStack> getInstalledModStacks(ItemStack hostStack) {
        List<InstalledMod> entries = hostStack.get(ModDataComponents.WEAPON_MODS.get());
        // Map.of() is immutable, so callers that edit the result copy it into a LinkedHashMap
        // first.
        if (entries == null || entries.isEmpty()) return Map.of();

        Map<String, ItemStack> mods = new LinkedHashMap<>();
        for (InstalledMod entry : entries) {
            // Entries with an empty slot name or an empty stack are skipped.
            if (entry.slot().isEmpty() || entry.stack().isEmpty()) continue;
            // Entries for slots this host does not list are hidden here and dropped on the next
            // write. If two entries share a slot, the later one wins.
            if (!getModSlots().contains(entry.slot())) continue;
            mods.put(entry.slot(), entry.stack());
        }
        return mods;
    }

    /** Installed item ids keyed by slot. */
    default Map<String, String> getInstalledMods(ItemStack hostStack) {
        Map<String, String> ids = new LinkedHashMap<>();
        for (Map.Entry<String, ItemStack> entry : getInstalledModStacks(hostStack).entrySet()) {
            ids.put(entry.getKey(), BuiltInRegistries.ITEM.getKey(entry.getValue().getItem()).toString());
        }
        return ids;
    }

    /** The item installed at a slot, or EMPTY if nothing is installed there. */
    default ItemStack getInstalledModStack(ItemStack hostStack, String slot) {
        return getInstalledModStacks(hostStack).getOrDefault(slot, ItemStack.EMPTY);
    }

    /**
     * True if the slot belongs to this host and, for weapon mods, the slot's base matches the mod's
     * slot type and the mod fits this host.
     */
    default boolean canInstallMod(ItemStack hostStack, String slot, ItemStack modStack) {
        if (slot == null || modStack == null || modStack.isEmpty()) return false;
        if (!getModSlots().contains(slot)) return false;
        if (modStack.getItem() instanceof WeaponModItem mod) {
            // Occupancy is not checked here. "tactical_2" matches a mod whose slot type is
            // "tactical". Items that are not weapon mods pass for any listed slot.
            return mod.getModSlot().equals(baseSlot(slot)) && mod.fits(hostStack);
        }
        return true;
    }

    /** Installs a single copy of the mod at the slot; does nothing if it can't be installed there. */
    default void installMod(ItemStack hostStack, String slot, ItemStack modStack) {
        if (!canInstallMod(hostStack, slot, modStack)) return;

        // An occupied slot is overwritten, and the previous occupant is not returned.
        Map<String, ItemStack> mods = new LinkedHashMap<>(getInstalledModStacks(hostStack));
        // The caller's stack is left untouched, so shrinking the source is up to the caller.
        ItemStack installed = modStack.copy();
        installed.setCount(1);
        mods.put(slot, installed);
        setInstalledMods(hostStack, mods);
    }

    /** Removes and returns the item at the slot, or EMPTY if nothing was there. */
    default ItemStack removeMod(ItemStack hostStack, String slot) {
        if (slot == null || slot.isBlank()) return ItemStack.EMPTY;

        Map<String, ItemStack> mods = new LinkedHashMap<>(getInstalledModStacks(hostStack));
        ItemStack removed = mods.remove(slot);
        if (removed == null) return ItemStack.EMPTY;

        setInstalledMods(hostStack, mods);
        return removed;
    }

    /** Directly replaces the mod stored in an existing slot without changing slot occupancy. */
    default void setInstalledModStack(ItemStack hostStack, String slot, ItemStack modStack) {
        if (slot == null || slot.isBlank() || modStack == null || modStack.isEmpty()) return;

        Map<String, ItemStack> mods = new LinkedHashMap<>(getInstalledModStacks(hostStack));
        // Only an occupied slot can be replaced. The stack is stored as given, with no copy or
        // count change here.
        if (!mods.containsKey(slot)) return;

        mods.put(slot, modStack);
        setInstalledMods(hostStack, mods);
    }

    /** Writes the mods in slot order, removing the component when none are left. */
    private void setInstalledMods(ItemStack hostStack, Map<String, ItemStack> mods) {
        // The output follows getModSlots order, not map order, so the stored list stays in slot
        // order.
        List<InstalledMod> entries = new ArrayList<>();
        for (String slot : getModSlots()) {
            ItemStack modStack = mods.get(slot);
            if (modStack == null || modStack.isEmpty()) continue;
            entries.add(new InstalledMod(slot, modStack));
        }

        // The component is removed rather than set to an empty list.
        if (entries.isEmpty()) {
            hostStack.remove(ModDataComponents.WEAPON_MODS.get());
        } else {
            hostStack.set(ModDataComponents.WEAPON_MODS.get(), entries);
        }
    }

    /** First free slot that accepts the given mod, or null. */
    default String freeSlotFor(ItemStack hostStack, ItemStack modStack) {
        Map<String, ItemStack> installed = getInstalledModStacks(hostStack);
        // Returns the first free accepting slot in slot order. On the B-11 handguard with
        // "tactical" occupied, a tactical mod gets "tactical_2".
        for (String slot : getModSlots()) {
            ItemStack occupant = installed.get(slot);
            if (occupant != null && !occupant.isEmpty()) continue;
            if (canInstallMod(hostStack, slot, modStack)) return slot;
        }
        return null;
    }

    /** The base slot of a numbered slot name: "tactical_3" -> "tactical", "tactical" -> "tactical". */
    static String baseSlot(String slot) {
        int split = slot.lastIndexOf('_');
        // A name with no underscore, a leading underscore or a trailing underscore stays as it is.
        // For example, "_2" and "tactical_" are unchanged.
        if (split <= 0 || split == slot.length() - 1) return slot;
        String suffix = slot.substring(split + 1);
        for (int i = 0; i < suffix.length(); i++) {
            // Any non-digit in the suffix keeps the whole name, so "tactical_x2" stays as it is,
            // while "a_b_3" becomes "a_b".
            if (!Character.isDigit(suffix.charAt(i))) return slot;
        }
        return slot.substring(0, split);
    }

    /** The ModHost behind an item stack, or null if the item can't host mods. */
    static ModHost of(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        return stack.getItem() instanceof ModHost host ? host : null;
    }

}
