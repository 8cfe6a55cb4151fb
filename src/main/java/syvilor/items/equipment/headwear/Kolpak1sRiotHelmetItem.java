/*
 * Declares a riot helmet that reuses UntarHelmetItem's slot, GeckoLib cache and tooltip, and
 * replaces its stats and renderer. It also marks the earpiece slot as blocked. Callers get the
 * values through the overridden getters. getArmorAreas is not overridden, so the base tooltip
 * still lists the parent's three areas, including Ears.
 */
package syvilor.items.equipment.headwear;

import syvilor.client.renderer.headwear.Kolpak1sRiotHelmetRenderer;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.ArmorMaterial;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class Kolpak1sRiotHelmetItem extends UntarHelmetItem {

    /**
     * Static fields hide the parent's constants rather than override them. These values reach
     * callers only through the getter overrides below; without those overrides the parent's 45 and
     * 3 would be returned.
     */
    public static final int MAX_DURABILITY = 45;
    public static final int ARMOR_CLASS = 2;

    public Kolpak1sRiotHelmetItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public int getMaxDurability() {
        return MAX_DURABILITY;
    }

    @Override
    public int getArmorClass() {
        return ARMOR_CLASS;
    }

    @Override
    public ArmorMaterial getArmorMaterial() {
        return ArmorMaterial.ARAMID;
    }

    @Override
    public float getRicochetChance() {
        return 0.1f;
    }

    @Override
    public float getTurnSpeedPenalty() {
        // Same turn speed penalty as the parent, -2f. The ergonomics penalty below is doubled to
        // -2f, against the parent's -1f.
        return -2f;
    }

    @Override
    public float getErgonomicsPenalty() {
        return -2f;
    }

    @Override
    public Set<EquipmentSlotType> getBlockedSlots() {
        // Returns a new one-element immutable set on each call, so callers cannot add slots to it.
        return Set.of(EquipmentSlotType.EARPIECE);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private Kolpak1sRiotHelmetRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new Kolpak1sRiotHelmetRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Appended after every base line, so it comes last in the tooltip. The text is fixed and
        // does not read getBlockedSlots, so the two must be changed together.
        tooltip.add(Component.literal("Blocks Earpiece: Yes"));
    }
}
