/*
 * Defines the Berkut backpack. Its grid comes from BerkutLayout, its only penalty is to
 * ergonomics, and its model is drawn through a GeckoLib renderer that the client builds when first
 * asked.
 */
package syvilor.items.equipment.backpack;

import syvilor.client.renderer.backpack.BerkutRenderer;
import syvilor.items.equipment.backpack.layout.BerkutLayout;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class BerkutItem extends BackpackItem implements GeoItem {

    /**
     * GeckoLib keeps this item's animation state here and reads it back through
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public BerkutItem(Item.Properties properties) {
        super(BerkutLayout.LAYOUT, properties);
    }

    @Override
    public float getErgonomicsPenalty() {
        // Shown in the tooltip as "Ergonomics: -2%". Movement and turn speed keep the zero default
        // and get no line.
        return -2f;
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private BerkutRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on the first request and reused after that, so nothing is
                // constructed until the client draws the item.
                if (renderer == null) {
                    renderer = new BerkutRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {

    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object object) {
        // GeckoLib gets a fixed tick of 0, whatever object is passed.
        return 0;
    }
}
