/*
 * Gives a placeable block item a GeckoLib-drawn look on the client: initializeClient registers a
 * NeoForge item extension whose renderer uses WeaponBox6x3ItemModel, and GeckoLib then asks this
 * item for its instance cache, controllers and tick while drawing it.
 */
package syvilor.items;

import syvilor.client.model.WeaponBox6x3ItemModel;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Block item drawn by a GeckoLib renderer with WeaponBox6x3ItemModel. It has no animation
 * controllers and a tick that is always 0, so it always renders static.
 */
public class WeaponBox6x3Item extends BlockItem implements GeoItem {

    /**
     * Created once, when the item object is built, with this item as its animatable;
     * getAnimatableInstanceCache returns this same instance on every call.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Block and properties pass straight to BlockItem, so placement comes entirely from the
     * arguments.
     */
    public WeaponBox6x3Item(Block block, Item.Properties properties) {
        super(block, properties);
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Each call hands over a fresh extension object, and its renderer field stays null until
        // that object's first getCustomRenderer call.
        consumer.accept(new IClientItemExtensions() {
            private GeoItemRenderer<WeaponBox6x3Item> renderer;

            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built on the first request, then reused for every later render of this item.
                if (this.renderer == null) {
                    this.renderer = new GeoItemRenderer<>(new WeaponBox6x3ItemModel());
                }
                return this.renderer;
            }
        });
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Static item: no animation
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Always 0, so animation time never advances for this item.
     */
    public double getTick(Object level) {
        return 0;
    }
}
