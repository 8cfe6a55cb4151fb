/*
 * Block item for the wooden crate that GeckoLib can draw: each item object owns one animatable
 * cache, and on the client it gives NeoForge an item extension whose custom renderer is a
 * WoodenCrateItemRenderer. No animation controllers are registered, so the cache only carries
 * state for a model that never animates.
 */
package syvilor.items;

import syvilor.client.renderer.WoodenCrateItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class WoodenCrateItem extends BlockItem implements GeoItem {

    /**
     * Created once, when the item object is constructed, with this item as the owner;
     * getAnimatableInstanceCache hands back this same instance on every call.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public WoodenCrateItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private WoodenCrateItemRenderer renderer;

            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on the first getCustomRenderer call, not when
                // initializeClient runs, and that one object is returned on every later call.
                if (this.renderer == null) {
                    this.renderer = new WoodenCrateItemRenderer();
                }
                return this.renderer;
            }
        });
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Static item animation не требует
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Returns 0 for any argument, so the tick this item reports never advances.
     */
    public double getTick(Object level) {
        return 0;
    }
}
