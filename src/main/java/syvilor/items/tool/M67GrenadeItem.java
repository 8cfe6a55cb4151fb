/*
 * Gives a grenade item that inherits all of F1GrenadeItem's behaviour and changes only its client
 * renderer and tooltip lines.
 */
package syvilor.items.tool;

import syvilor.client.renderer.tool.M67GrenadeRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class M67GrenadeItem extends F1GrenadeItem {

    public M67GrenadeItem(Properties properties) {
        super(properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The renderer is created on the first request and cached inside this extensions object,
        // so repeated requests reuse a single M67GrenadeRenderer.
        consumer.accept(new IClientItemExtensions() {
            private M67GrenadeRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new M67GrenadeRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The section-sign codes are Minecraft text colours: 7 is gray, 8 is dark gray and e is
        // yellow. These lines are fixed text and do not read any stack state.
        tooltip.add(Component.literal("§7Fragmentation grenade"));
        tooltip.add(Component.literal("§8Weight: 0.396 kg · Grid: 1x1"));
        tooltip.add(Component.literal("§8Fuse: 5s · Blast radius: 4-8 m"));
        tooltip.add(Component.literal("§8Concussion radius: 11 m"));
        tooltip.add(Component.literal("§8Fragments: 75x M67 Shrapnel"));
        tooltip.add(Component.literal("§ePress G to hold it, LMB to throw far, RMB to cook & throw."));
    }
}
