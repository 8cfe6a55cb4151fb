package syvilor.inventory.grid;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemShortNameRegistry {

    private static final Map<ResourceLocation, String> NAMES = new HashMap<>();

    /**
     * itemId must be a namespaced id that ResourceLocation.parse accepts; a malformed id throws.
     * Registering again replaces the earlier name.
     */
    public static void register(String itemId, String shortName) {
        NAMES.put(ResourceLocation.parse(itemId), shortName);
    }

    /**
     * Връща кратко име или празен string ако няма регистрирано.
     */
    public static String getShortName(Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        return NAMES.getOrDefault(id, "");
    }

    /**
     * Returns the preset name if the stack has one. For weapon mod items, returns the
     * short name of the first installed mod that has one.
     * Falls back to the item's own short name otherwise.
     */
    public static String getShortName(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return "";
        }

        String base = getShortName(stack.getItem());
        // A preset name takes priority over both the registered name and any installed mods.
        String presetName = syvilor.items.firearm.preset.WeaponPresets.nameOf(stack);
        if (!presetName.isEmpty()) {
            return presetName;
        }

        // Only weapon mod items look at installed mods; every other item uses its own registered
        // name.
        if (!(stack.getItem() instanceof syvilor.items.weaponmod.WeaponModItem)) {
            return base;
        }

        syvilor.items.weaponmod.ModHost host = syvilor.items.weaponmod.ModHost.of(stack);
        if (host == null) {
            return base;
        }

        java.util.Map<?, ItemStack> mods = host.getInstalledModStacks(stack);
        // This recurses, so a mod's own mods can supply the name. The first non-empty result in
        // map iteration order wins.
        for (ItemStack modStack : mods.values()) {
            String shortName = getShortName(modStack);
            if (!shortName.isEmpty()) {
                return shortName;
            }
        }

        return base;
    }
}
