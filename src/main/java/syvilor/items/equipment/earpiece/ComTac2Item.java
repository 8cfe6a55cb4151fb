/*
 * Defines an earpiece item that reports the COMTAC_2 stats and is drawn by a GeckoLib renderer.
 * The constructor pins the slot type to EARPIECE. On the client, initializeClient hands the game
 * an extension whose getCustomRenderer builds a ComTac2Renderer once and then reuses it. No
 * animation controllers are registered and the tick is fixed at 0, so the model carries no
 * animation. The tooltip ends with three fixed lines saying the item blocks no eyewear, face cover
 * or headwear.
 */
package syvilor.items.equipment.earpiece;

import syvilor.client.renderer.earpieces.ComTac2Renderer;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.EarpieceItem;
import syvilor.items.equipment.EarpieceStats;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ComTac2Item extends EarpieceItem implements GeoItem {

    /**
     * Built in the field initializer from this instance; getAnimatableInstanceCache must hand back
     * this same object so GeckoLib finds the item's animation state.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ComTac2Item(Item.Properties properties) {
        super(EquipmentSlotType.EARPIECE, properties);
    }

    @Override
    public EarpieceStats getEarpieceStats() { return EarpieceStats.COMTAC_2; }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private ComTac2Renderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is made on the first request only, and that one instance is
                // returned on every later call from this extension.
                if (renderer == null) {
                    renderer = new ComTac2Renderer();
                }
                return renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object object) {
        // A constant 0 means the animation clock GeckoLib reads from this item never advances.
        return 0;
    }

    /**
     * Adds the fixed block status lines after the base tooltip.
     */
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        // Calling super first keeps the base lines above the three additions; the added text is
        // literal rather than translated and does not depend on the stack or the flag.
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.literal("Blocks Eyewear: No"));
        tooltip.add(Component.literal("Blocks Face cover: No"));
        tooltip.add(Component.literal("Blocks Headwear: No"));
    }
}
