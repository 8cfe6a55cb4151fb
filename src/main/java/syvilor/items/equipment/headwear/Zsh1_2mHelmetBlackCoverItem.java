/*
 * Declares a COMBINED-material helmet variant of UntarHelmetItem with the highest durability
 * shown, armor class 4, its own renderer and an earpiece-slot block. getArmorAreas is not
 * overridden, so the inherited tooltip still lists Head top, Nape and Ears. The tooltip then adds
 * a fixed earpiece line after the base lines.
 */
package syvilor.items.equipment.headwear;

import syvilor.client.renderer.headwear.Zsh1_2mHelmetBlackCoverRenderer;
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

public class Zsh1_2mHelmetBlackCoverItem extends UntarHelmetItem {

    /**
     * Hides the parent's constants. The getter overrides make 63 and 4 reach callers instead of 45
     * and 3.
     */
    public static final int MAX_DURABILITY = 63;
    public static final int ARMOR_CLASS = 4;

    public Zsh1_2mHelmetBlackCoverItem(Item.Properties properties) {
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
        return ArmorMaterial.COMBINED;
    }

    @Override
    public float getRicochetChance() {
        return 0.45f;
    }

    @Override
    public float getTurnSpeedPenalty() {
        return -2f;
    }

    @Override
    public float getErgonomicsPenalty() {
        // The int literal widens to 0.0f, removing the parent's -1f ergonomics penalty while
        // keeping its -2f turn penalty.
        return 0;
    }

    @Override
    public Set<EquipmentSlotType> getBlockedSlots() {
        // A new one-element immutable set is built on each call.
        return Set.of(EquipmentSlotType.EARPIECE);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private Zsh1_2mHelmetBlackCoverRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new Zsh1_2mHelmetBlackCoverRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Fixed text added after all base lines. It does not read getBlockedSlots, so the two must
        // stay in step by hand.
        tooltip.add(Component.literal("Blocks Earpiece: Yes"));
    }
}
