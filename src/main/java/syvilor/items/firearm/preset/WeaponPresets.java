package syvilor.items.firearm.preset;

import syvilor.items.firearm.FirearmItem;
import syvilor.items.weaponmod.ModHost;
import syvilor.items.weaponmod.ModPath;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Static registry of {@link WeaponPreset}s, plus matching and building.
 *
 * <p>Each part's item id is resolved to an {@link net.minecraft.world.item.Item}
 * lazily by {@link #apply}.
 *
 * <p>{@link #apply} builds a preset onto a gun by calling
 * {@link ModHost#installMod} on each resolved host.
 */
public final class WeaponPresets {

    /**
     * Static holder; never instantiated.
     */
    private WeaponPresets() {}

    /** All presets. Kept sorted most-specific-first by {@link #register}. */
    private static final List<WeaponPreset> PRESETS = new ArrayList<>();

    static {
        // Mosin (Sniper): Kochetov mount, PU ring mount on it, 3.5x scope on that.
        register(WeaponPreset.of("mosin_sniper", "Mosin (Sniper)", "syvilor:mosin",
                "mount",            "syvilor:mosin_kochetov_mount",
                "mount>mount",      "syvilor:pu_scope_ring_mount",
                "mount>mount>scope","syvilor:pu_scope_3_5x"));
    }

    /**
     * Re-sorting after every add keeps the list ordered at all times. List.sort is stable, so
     * presets with equal part counts stay in registration order, and the earlier one wins ties in
     * match.
     */
    private static void register(WeaponPreset preset) {
        PRESETS.add(preset);
        // Most-parts-first so a specific preset wins before a broader one.
        PRESETS.sort((a, b) -> Integer.compare(b.specificity(), a.specificity()));
    }

    /**
     * The most-specific preset matched by the gun&rsquo;s current loadout, or
     * {@code null} if none match.
     */
    public static WeaponPreset match(ItemStack gunStack) {
        // Null or empty input gives the same result as no match.
        if (gunStack == null || gunStack.isEmpty()) return null;
        // Only firearm stacks are checked; WeaponPreset.matches does not test this itself.
        if (!(gunStack.getItem() instanceof FirearmItem)) return null;
        // Because the list is sorted, the first hit is the most specific preset.
        for (WeaponPreset preset : PRESETS) {
            if (preset.matches(gunStack)) return preset;
        }
        return null;
    }

    /**
     * Display name for a gun stack: its preset&rsquo;s {@code displayName} if it
     * matches one, otherwise {@code ""}.
     */
    public static String nameOf(ItemStack gunStack) {
        // Falls back to "" so callers can tell that no preset applies without a null check.
        WeaponPreset preset = match(gunStack);
        return preset == null ? "" : preset.displayName();
    }

    /** A copy of all registered presets. */
    public static List<WeaponPreset> all() {
        // Snapshot: presets registered later do not appear in a list already returned.
        return List.copyOf(PRESETS);
    }

    /**
     * Linear scan returning the first preset with this id, or null if none; a null id finds
     * nothing.
     */
    public static WeaponPreset byId(String id) {
        for (WeaponPreset preset : PRESETS) {
            if (preset.id().equals(id)) return preset;
        }
        return null;
    }

    /**
     * Builds {@code preset} onto {@code gunStack} (a gun of the preset&rsquo;s base).
     * Parts are installed shallow-first (by path depth) so each mod&rsquo;s host
     * already exists by the time it&rsquo;s fitted.
     *
     * @return {@code true} only if the base matched and every part installed.
     */
    public static boolean apply(ItemStack gunStack, WeaponPreset preset) {
        if (preset == null || gunStack == null || gunStack.isEmpty()) return false;

        // The base is checked the same way as WeaponPreset.matches, by registry id string.
        ResourceLocation baseId = BuiltInRegistries.ITEM.getKey(gunStack.getItem());
        if (baseId == null || !preset.baseItemId().equals(baseId.toString())) return false;

        // Shallow-first: a part's host path must resolve to an existing module, so
        // install lower-depth paths (fewer '>' segments) before deeper ones.
        List<Map.Entry<String, String>> parts = new ArrayList<>(preset.parts().entrySet());
        // Stable sort by segment count: "mount" (1), then "mount>mount" (2), then
        // "mount>mount>scope" (3). Parts of equal depth keep their declaration order.
        parts.sort(Comparator.comparingInt(e -> ModPath.split(e.getKey()).size()));

        for (Map.Entry<String, String> part : parts) {
            List<String> path = ModPath.split(part.getKey());
            // An empty path has no slot to install into.
            if (path.isEmpty()) return false;
            // The last segment is the slot and the rest is the host path; "mount>mount>scope"
            // gives host [mount, mount] and slot "scope".
            String slot = path.get(path.size() - 1);
            List<String> hostPath = path.subList(0, path.size() - 1);

            // A malformed or unregistered item id stops the build at this part.
            ResourceLocation modId = ResourceLocation.tryParse(part.getValue());
            if (modId == null || !BuiltInRegistries.ITEM.containsKey(modId)) return false;
            // Each part gets a new single-item stack.
            ItemStack modStack = new ItemStack((ItemLike) BuiltInRegistries.ITEM.get(modId));

            // A one-element array lets the lambda report back. It stays false if the host path
            // does not resolve or the host is not a ModHost.
            boolean[] installed = {false};
            ModPath.mutate(gunStack, hostPath, host -> {
                ModHost hostMod = ModHost.of(host);
                if (hostMod == null) return;
                hostMod.installMod(host, slot, modStack);
                // Success is judged by reading the slot back after installing.
                installed[0] = !hostMod.getInstalledModStack(host, slot).isEmpty();
            });
            // Stops at the first failure; parts installed before it stay on the gun.
            if (!installed[0]) return false;
        }
        return true;
    }
}
