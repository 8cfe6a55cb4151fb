/*
 * Defines the MBSS UCP backpack, with its grid from MbssUcpLayout and small movement and
 * ergonomics penalties. A GeckoLib renderer draws its model; the client creates that renderer when
 * first asked and then reuses it.
 */
package syvilor.items.equipment.backpack;

import syvilor.client.renderer.backpack.MbssUcpRenderer;
import syvilor.items.equipment.backpack.layout.MbssUcpLayout;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class MbssUcpItem extends BackpackItem implements GeoItem {

    /**
     * Holds this item's GeckoLib animation state, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public MbssUcpItem(Item.Properties properties) {
        super(MbssUcpLayout.LAYOUT, properties);
    }

    @Override
    public float getMovementSpeedPenalty() {
        // The tooltip shows "Movement speed: -1%" and then "Ergonomics: -1%". Turn speed stays at
        // zero, so no line is added for it.
        return -1f;
    }

    @Override
    public float getErgonomicsPenalty() {
        return -1f;
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private MbssUcpRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Created on the first call and kept in the extension object, so later calls
                // return the same renderer.
                if (renderer == null) {
                    renderer = new MbssUcpRenderer();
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
        // The tick given to GeckoLib is always 0.
        return 0;
    }
}
