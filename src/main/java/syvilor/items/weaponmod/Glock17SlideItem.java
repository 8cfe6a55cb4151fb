/*
 * Defines the Glock 17 slide as a "receiver" mod. Its tooltip appends fixed heat and cooling
 * percentages after the base lines, and the client gets a renderer that is created once.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.Glock17SlideRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/** Glock 17 slide; its tooltip lists heat and cooling modifiers. */
public class Glock17SlideItem extends WeaponModItem {

    /**
     * These values are shown as-is in the tooltip, and nothing else in this class reads them.
     */
    private static final float HEAT_PERCENT = 5.8f;
    private static final float COOLING_PERCENT = -2.0f;

    public Glock17SlideItem(Properties properties) {
        super(properties, "Glock 17 pistol slide", "receiver", 0.355f, 3.0f, "syvilor:glock17");
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
            TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // The plus sign is literal text, while the cooling line's minus comes from the float
        // itself, so the two lines render as "Heat: +5.8%" and "Cooling: -2.0%".
        tooltip.add(Component.literal("Heat: +" + HEAT_PERCENT + "%"));
        tooltip.add(Component.literal("Cooling: " + COOLING_PERCENT + "%"));
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private Glock17SlideRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new Glock17SlideRenderer();
                return renderer;
            }
        });
    }
}
