package syvilor.items.firearm.preset;

import syvilor.items.weaponmod.ModPath;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * A named weapon configuration: a base gun plus modules matched by
 * <em>path + item</em>.
 *
 * <p>A preset is defined in one line with {@link #of}:
 * <pre>{@code
 * WeaponPreset.of("mosin_sniper", "Mosin (Sniper)",
 *         "syvilor:mosin",
 *         "mount",          "syvilor:mosin_kochetov_mount",
 *         "mount>mount",    "syvilor:pu_scope_ring_mount",
 *         "mount>mount>scope", "syvilor:pu_scope_3_5x")
 * }</pre>
 *
 * <h3>Matching model</h3>
 * A preset is a <b>superset</b> rule: the gun must have the right base item and,
 * for every part listed, the same path resolving to the same module &mdash; but
 * the gun <em>may carry additional mods the preset doesn't mention</em> and the
 * preset still matches.
 *
 * <p>Presets are sorted most-parts-first by the {@link WeaponPresets} registry, so
 * a more specific preset wins before a broader one at the same base &mdash;
 * {@link #specificity} is that part count.
 */
public record WeaponPreset(
        String id,
        String displayName,
        String baseItemId,
        /** path &rarr; module item id, in a stable iteration order. */
        Map<String, String> parts) {

    /**
     * Builds a preset from a base item and alternating {@code path, item} varargs.
     *
     * @param id          stable preset id (e.g. {@code "mosin_sniper"})
     * @param displayName name shown for guns matching this preset
     * @param baseItemId  the gun item id (e.g. {@code "syvilor:mosin"})
     * @param pathsAndItems alternating path / item-id pairs (no odd leftovers)
     */
    public static WeaponPreset of(String id, String displayName, String baseItemId,
                                  String... pathsAndItems) {
        // An odd count would leave a trailing path with no item, and reading i + 1 would run past
        // the end, so reject it before building.
        if (pathsAndItems.length % 2 != 0) {
            throw new IllegalArgumentException(
                    "preset " + id + ": parts must be path/item pairs");
        }
        // Insertion order keeps parts in declaration order. A repeated path keeps its first
        // position but takes the last item, and specificity counts it once.
        Map<String, String> parts = new LinkedHashMap<>();
        for (int i = 0; i < pathsAndItems.length; i += 2) {
            parts.put(pathsAndItems[i], pathsAndItems[i + 1]);
        }
        // The stored map is unmodifiable, so a preset's parts cannot change after construction.
        return new WeaponPreset(id, displayName, baseItemId,
                Collections.unmodifiableMap(new LinkedHashMap<>(parts)));
    }

    /**
     * Whether {@code gunStack} satisfies this preset (superset rule: right base,
     * and every listed path holds the listed module; extra mods are allowed).
     */
    public boolean matches(ItemStack gunStack) {
        // A null or empty stack never matches any preset.
        if (gunStack == null || gunStack.isEmpty()) return false;
        // The base is compared by registry id string, so the preset's baseItemId must be written
        // in full "namespace:path" form.
        if (!baseItemId.equals(idOf(gunStack))) return false;
        for (Map.Entry<String, String> part : parts.entrySet()) {
            // Each key is split on '>' and walked from the gun; "mount>mount>scope" goes through
            // two mounts to the scope slot. An empty stack there counts as nothing installed.
            ItemStack installed = ModPath.resolve(gunStack, ModPath.split(part.getKey()));
            if (installed.isEmpty() || !part.getValue().equals(idOf(installed))) {
                return false;
            }
        }
        // A preset with no parts matches every gun of its base.
        return true;
    }

    /** Number of pinned attachment slots &mdash; used to rank specific presets first. */
    public int specificity() {
        return parts.size();
    }

    /**
     * An item with no registry key yields an empty id.
     */
    private static String idOf(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id == null ? "" : id.toString();
    }
}
