package syvilor.items.weaponmod;

import syvilor.inventory.grid.ItemWeightRegistry;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A mod is itself a ModHost, so the ergonomics and optic lookups below recurse through mods
 * installed on mods.
 */
public class WeaponModItem extends Item implements GeoItem, ModHost {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final String displayName;
    private final String modSlot;
    private final float weight;
    private final float ergonomicsModifier;
    private final Set<String> compatibleWeapons;

    public WeaponModItem(Properties properties, String displayName, String modSlot,
                         float weight, float ergonomicsModifier, String... compatibleWeapons) {
        // Stack size is forced to 1 whatever the caller passed, so each mod stack keeps its own
        // installed mods.
        super(properties.stacksTo(1));
        this.displayName = displayName;
        this.modSlot = modSlot;
        this.weight = weight;
        this.ergonomicsModifier = ergonomicsModifier;
        // Set.of rejects duplicate or null weapon ids. An empty set means the mod fits any weapon.
        this.compatibleWeapons = Set.of(compatibleWeapons);
    }

    public String getDisplayName() { return displayName; }

    /** A mod is a leaf attachment — it never accepts attachments of its own. */
    @Override
    public List<String> getModSlots() { return List.of(); }

    public String getModSlot() { return modSlot; }

    public float getWeight() { return weight; }

    public float getErgonomicsModifier() { return ergonomicsModifier; }

    public Set<String> getCompatibleWeapons() { return compatibleWeapons; }

    public String getModSlotDisplayName() {
        // modSlot must be non-empty, or substring throws. For example, "scope" becomes "Scope".
        return modSlot.substring(0, 1).toUpperCase(Locale.ROOT) + modSlot.substring(1);
    }

    /**
     * This mod's contribution to the assembly's ergonomics: its own intrinsic
     * value plus whatever mods are snapped into it.
     */
    public float getErgonomicsModifier(ItemStack stack) {
        return ergonomicsModifier + modifiersOf(stack);
    }

    /**
     * Total ergonomics contribution of all mods on a weapon or mod stack —
     * summed recursively so nested mods count too.
     */
    public static float modifiersOf(ItemStack hostStack) {
        // Stacks that are not mod hosts contribute nothing.
        ModHost host = ModHost.of(hostStack);
        if (host == null) return 0f;
        float total = 0f;
        for (ItemStack modStack : host.getInstalledModStacks(hostStack).values()) {
            // Installed stacks that are not weapon mods are skipped.
            if (modStack.getItem() instanceof WeaponModItem mod) {
                total += mod.getErgonomicsModifier(modStack);
            }
        }
        return total;
    }

    /**
     * True when anything in the assembly rig is an optic: a scope or sight slot
     * is filled, directly or on a nested mod.
     */
    public static boolean hasOptic(ItemStack hostStack) {
        ModHost host = ModHost.of(hostStack);
        if (host == null) return false;
        for (Map.Entry<String, ItemStack> entry : host.getInstalledModStacks(hostStack).entrySet()) {
            // An optic is detected by the slot key alone, exactly "scope" or "sight", not by the
            // installed item.
            if ("scope".equals(entry.getKey()) || "sight".equals(entry.getKey())) return true;
            if (hasOptic(entry.getValue())) return true;
        }
        return false;
    }

    public boolean fits(ItemStack weaponStack) {
        // An empty compatibility set fits every weapon.
        if (compatibleWeapons.isEmpty()) return true;
        // Matching is on the full registry id string of the weapon item, "namespace:path".
        return compatibleWeapons.contains(BuiltInRegistries.ITEM.getKey(weaponStack.getItem()).toString());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Type: " + getModSlotDisplayName()));
        // Registry weight converted to kg; falls back to the declared weight.
        float totalWeight = ItemWeightRegistry.getWeight(stack) / 1000f;
        // The registry value is divided by 1000, so 1500 shows as "1.5 kg". A result of zero or
        // less falls back to the declared weight.
        tooltip.add(Component.literal("Weight: " + (totalWeight > 0f ? totalWeight : weight) + " kg"));
        float ergonomics = getErgonomicsModifier(stack);
        // A zero total is omitted from the tooltip.
        if (ergonomics != 0f) {
            // Only positive values get an explicit "+"; negatives already print their "-", e.g.
            // "+2.5" or "-3.0".
            String sign = ergonomics > 0f ? "+" : "";
            tooltip.add(Component.literal("Ergonomics: " + sign + ergonomics));
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
