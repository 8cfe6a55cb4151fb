/*
 * Defines the scav backpack, with its grid from ScavBackpackLayout and penalties on movement and
 * ergonomics only. A GeckoLib renderer draws its model; the client creates that renderer lazily
 * and then reuses it.
 */
package syvilor.items.equipment.backpack;

import syvilor.client.renderer.backpack.ScavBackpackRenderer;
import syvilor.items.equipment.backpack.layout.ScavBackpackLayout;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ScavBackpackItem extends BackpackItem implements GeoItem {

    /**
     * Holds GeckoLib animation state for this item and is returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ScavBackpackItem(Item.Properties properties) {
        super(ScavBackpackLayout.LAYOUT, properties);
    }

    @Override
    public float getMovementSpeedPenalty() {
        // Shown in the tooltip as "Movement speed: -2%".
        return -2f;
    }

    @Override
    public float getTurnSpeedPenalty() {
        // Zero matches the default, so appendHoverText adds no turn speed line; the tooltip then
        // shows "Ergonomics: -3%".
        return 0f;
    }

    @Override
    public float getErgonomicsPenalty() {
        return -3f;
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private ScavBackpackRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Builds the renderer only on the first request and returns the stored one
                // afterwards.
                if (renderer == null) {
                    renderer = new ScavBackpackRenderer();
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
        // The tick passed to GeckoLib stays fixed at 0 for every object.
        return 0;
    }
}
