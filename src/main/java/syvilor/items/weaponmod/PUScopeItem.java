/*
 * Defines the PU 3.5x scope as a "scope" mod with a fixed magnification getter. Its tooltip adds
 * zeroing, sighting range and mode lines after the base lines, a static helper formats the zeroing
 * list, and the client gets a renderer that is created once.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.PUScopeRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * PU 3.5x riflescope: zeroable 50–300 m, 500 m sighting range; fits the PU scope ring mount.
 */
public class PUScopeItem extends WeaponModItem {

    public static final List<Integer> ZEROING_DISTANCES = List.of(50, 100, 150, 200, 250, 300);
    public static final int SIGHTING_RANGE = 500;
    public static final int MODES = 1;

    public PUScopeItem(Properties properties) {
        // The "scope" string matches the only slot name that PUScopeRingMountItem exposes, and the
        // last argument is the ring mount's id string.
        super(properties, "PU 3.5x riflescope", "scope", 0.400f, -5f,
                "syvilor:pu_scope_ring_mount");
    }

    public float getMagnification() {
        // This is a constant; unlike the zeroing values it is not exposed as a field and does not
        // appear in the tooltip.
        return 3.5f;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.literal("Zeroing: " + zeroingText() + " m"));
        tooltip.add(Component.literal("Sighting range: " + SIGHTING_RANGE + " m"));
        tooltip.add(Component.literal("Modes: " + MODES));
    }

    public static String zeroingText() {
        StringBuilder text = new StringBuilder();
        for (int distance : ZEROING_DISTANCES) {
            // The separator goes before every value except the first, giving "50, 100, 150, 200,
            // 250, 300".
            if (!text.isEmpty()) text.append(", ");
            text.append(distance);
        }
        return text.toString();
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private PUScopeRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new PUScopeRenderer();
                return renderer;
            }
        });
    }
}
