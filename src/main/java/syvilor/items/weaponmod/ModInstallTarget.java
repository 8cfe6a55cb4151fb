package syvilor.items.weaponmod;

import java.util.Map;

import net.minecraft.world.item.ItemStack;

/** Result of resolving where a weapon mod can be installed within a host stack's mod tree. */
public record ModInstallTarget(String hostModSlot, String modSlot) {

    /**
     * Depths 0 to 4 are searched, which covers the root plus four nested levels.
     */
    private static final int MAX_DEPTH = 4;

    /** @return the first free slot found depth-first in which modStack fits, or null. */
    public static ModInstallTarget resolve(ItemStack hostStack, ItemStack modStack) {
        if (hostStack == null || modStack == null || hostStack.isEmpty() || modStack.isEmpty()) return null;
        if (!(modStack.getItem() instanceof WeaponModItem)) return null;
        // hostModSlot is the path of installed mods joined with ">", and is empty for the root.
        // modSlot is the slot within that host.
        return search(hostStack, modStack, "", 0);
    }

    private static ModInstallTarget search(ItemStack hostStack, ItemStack modStack, String path, int depth) {
        ModHost host = ModHost.of(hostStack);
        if (host == null || depth > MAX_DEPTH) return null;

        String slot = host.freeSlotFor(hostStack, modStack);
        // A free slot on a host wins over anything deeper. Children are tried in stored slot
        // order.
        if (slot != null) return new ModInstallTarget(path, slot);

        for (Map.Entry<String, ItemStack> entry : host.getInstalledModStacks(hostStack).entrySet()) {
            String nestedPath = path.isEmpty() ? entry.getKey() : path + ModPath.SEPARATOR + entry.getKey();
            ModInstallTarget found = search(entry.getValue(), modStack, nestedPath, depth + 1);
            if (found != null) return found;
        }
        return null;
    }
}
