package syvilor.items.weaponmod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;

/**
 * Tree addressing over a {@link ModHost}'s mod tree. Paths are lists of slot names:
 * {@code ["tactical", "scope", "receiver"]}.
 *
 * <p><b>Copy-on-write mutation:</b> mutating a mod deep in the tree means every ancestor stack
 * must be re-saved so its component records the change. {@link #mutate} copies the chain and
 * writes it back from the deepest mod up to the root.
 */
public final class ModPath {

    private ModPath() {}

    /** Separator between slot names in a path string. */
    public static final String SEPARATOR = ">";

    public static List<String> split(String path) {
        if (path == null || path.isBlank()) return List.of();
        List<String> slots = new ArrayList<>();
        // This literal must match SEPARATOR. Blank pieces are dropped, so ">scope>>mount" gives
        // ["scope", "mount"].
        for (String slot : path.split(">")) {
            if (!slot.isBlank()) slots.add(slot);
        }
        return slots;
    }

    public static String join(List<String> slots) {
        return String.join(SEPARATOR, slots);
    }

    /** Resolves the stack at path; EMPTY if any hop is not a ModHost or its slot is empty. */
    public static ItemStack resolve(ItemStack root, List<String> path) {
        // An empty path returns root itself, even if root is empty or not a host.
        ItemStack current = root;
        for (String slot : path) {
            ModHost host = ModHost.of(current);
            if (host == null) return ItemStack.EMPTY;
            current = host.getInstalledModStack(current, slot);
            if (current.isEmpty()) return ItemStack.EMPTY;
        }
        return current;
    }

    /**
     * Replaces the stack at path and writes the change back through its parents. The last slot must
     * already be occupied.
     */
    public static boolean setAt(ItemStack root, List<String> path, ItemStack newStack) {
        // The root cannot be replaced through a parent, so an empty path returns false.
        if (path.isEmpty()) return false;
        String lastSlot = path.get(path.size() - 1);
        List<String> parentPath = path.subList(0, path.size() - 1);
        // The result only says whether the parent chain resolved. An empty last slot or an empty
        // newStack leaves things unchanged but still returns true.
        return mutate(root, parentPath, parent -> {
            ModHost host = ModHost.of(parent);
            if (host != null) host.setInstalledModStack(parent, lastSlot, newStack);
        });
    }

    /**
     * Applies {@code mutator} to the stack at {@code path} (the root itself when the path is
     * empty) and writes the modified chain back up to the root. Returns false if any hop is not a
     * ModHost or a slot on the path is empty.
     */
    public static boolean mutate(ItemStack root, List<String> path, Consumer<ItemStack> mutator) {
        if (path.isEmpty()) {
            mutator.accept(root);
            return true;
        }

        // Copy the chain once: chain.get(i) is the mod installed at path.get(i).
        List<ItemStack> chain = new ArrayList<>(path.size());
        ItemStack current = root;
        for (String slot : path) {
            ModHost host = ModHost.of(current);
            if (host == null) return false;
            // Copies keep a failed walk from touching root, because nothing is written until every
            // hop resolves.
            ItemStack next = host.getInstalledModStack(current, slot).copy();
            if (next.isEmpty()) return false;
            chain.add(next);
            current = next;
        }

        // Emptying this stack has no effect, because setInstalledModStack ignores empty stacks.
        // Removal has to go through removeMod on the parent.
        mutator.accept(chain.get(chain.size() - 1));

        // Write the chain back from the deepest mod up, re-saving every ancestor.
        for (int i = chain.size() - 1; i >= 0; i--) {
            // Writing goes deepest first, so each parent copy already holds its updated child
            // before it is stored. When i == 0, the write goes into root itself.
            ItemStack parent = i == 0 ? root : chain.get(i - 1);
            ModHost host = ModHost.of(parent);
            if (host == null) return false;
            host.setInstalledModStack(parent, path.get(i), chain.get(i));
        }
        return true;
    }
}
