/*
 * Defines the EOTech XPS3-2 sight as a weapon mod. Its tooltip adds zeroing, sighting range and
 * mode lines after the base tooltip, a static helper formats the zeroing list, and the client gets
 * a renderer that is created once.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.EOTechXPS32Renderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/** EOTech XPS3-2 holographic sight: zeroable 50–200 m, 400 m sighting range, one mode. */
public class EOTechXPS32Item extends WeaponModItem {

    public static final List<Integer> ZEROING_DISTANCES = List.of(50, 100, 150, 200);
    public static final int SIGHTING_RANGE = 400;
    public static final int MODES = 1;

    public EOTechXPS32Item(Properties properties) {
        // The "scope" string matches the only slot name that MFIHKMountItem exposes.
        super(properties, "EOTech XPS3-2 holographic sight", "scope", 0.255f, -2f,
                "syvilor:mfi_hk_mount");
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
            TooltipFlag flag) {
        // The base lines are added first, so these three lines follow whatever WeaponModItem
        // writes.
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.literal("Zeroing: " + zeroingText() + " m"));
        tooltip.add(Component.literal("Sighting range: " + SIGHTING_RANGE + " m"));
        tooltip.add(Component.literal("Modes: " + MODES));
    }

    public static String zeroingText() {
        StringBuilder text = new StringBuilder();
        for (int distance : ZEROING_DISTANCES) {
            // A separator is added only before the second and later values, so the list reads "50,
            // 100, 150, 200" with no trailing comma; an empty list would give an empty string.
            if (!text.isEmpty()) text.append(", ");
            text.append(distance);
        }
        return text.toString();
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private EOTechXPS32Renderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new EOTechXPS32Renderer();
                return renderer;
            }
        });
    }
}
