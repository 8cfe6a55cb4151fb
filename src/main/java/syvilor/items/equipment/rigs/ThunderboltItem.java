/*
 * Tactical rig item drawn in 3D through GeckoLib, with its grid sectors taken from
 * ThunderboltLayout. Each instance holds one animatable cache. The client extension creates the
 * renderer on first request and reuses it. No animation controllers are registered, and getTick
 * returns zero.
 */
package syvilor.items.equipment.rigs;

import syvilor.client.renderer.rigs.ThunderboltRenderer;
import syvilor.items.equipment.rigs.layout.ThunderboltLayout;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

// Thunderbolt con GeckoLib y renderizado custom
public class ThunderboltItem extends RigItem implements GeoItem {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ThunderboltItem(Item.Properties properties) {
        // Layout sectors set the grid size: for example, a single sector at 0,0 sized 3x2 gives
        // width 3 and height 2.
        super(ThunderboltLayout.LAYOUT, properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private ThunderboltRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    // Created only once, on the first request, and then returned again for later
                    // calls.
                    renderer = new ThunderboltRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object object) {
        // A constant tick of zero stops GeckoLib animation time from moving.
        return 0;
    }
}
