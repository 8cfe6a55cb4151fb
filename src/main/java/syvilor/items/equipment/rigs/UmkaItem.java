/*
 * Defines a rig item that gives RigItem the slot list from UmkaLayout and hooks into GeckoLib as a
 * GeoItem. On the client, initializeClient hands the game an extensions object whose renderer is
 * built once and then reused. On the animation side it keeps one instance cache per item,
 * registers no controllers and reports a tick of 0.
 */
package syvilor.items.equipment.rigs;

import syvilor.client.renderer.rigs.UmkaRenderer;
import syvilor.items.equipment.rigs.layout.UmkaLayout;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class UmkaItem extends RigItem implements GeoItem {
    /**
     * Built from this at construction, so each UmkaItem object owns its own cache, and
     * getAnimatableInstanceCache returns it.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public UmkaItem(Item.Properties properties) {
        super(UmkaLayout.LAYOUT, properties);
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Held by this extensions object, so each call to initializeClient gets its own
            // renderer.
            private UmkaRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Created lazily on first render
                if (renderer == null)
                    renderer = new UmkaRenderer();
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
    public double getTick(Object o) {
        // Returns the same value, 0, whatever object is passed.
        return 0;
    }
}
