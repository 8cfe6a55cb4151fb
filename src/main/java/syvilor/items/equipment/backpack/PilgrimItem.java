/*
 * Defines the Pilgrim backpack, with its grid from PilgrimLayout and the largest penalties among
 * these backpacks on all three stats. Its model is drawn by a GeckoLib renderer that the client
 * creates when first needed.
 */
package syvilor.items.equipment.backpack;

import syvilor.client.renderer.backpack.PilgrimRenderer;
import syvilor.items.equipment.backpack.layout.PilgrimLayout;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class PilgrimItem extends BackpackItem implements GeoItem {

    /**
     * Holds GeckoLib animation state for this item and is returned unchanged by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public PilgrimItem(Item.Properties properties) {
        super(PilgrimLayout.LAYOUT, properties);
    }

    @Override
    public float getMovementSpeedPenalty() {
        // appendHoverText checks the penalties in a fixed order, giving "Movement speed: -7%",
        // then "Turn speed: -4%", then "Ergonomics: -8%".
        return -7f;
    }

    @Override
    public float getTurnSpeedPenalty() {
        return -4f;
    }

    @Override
    public float getErgonomicsPenalty() {
        return -8f;
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private PilgrimRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built when first requested and reused for every later call on this extension,
                // which defers construction to the client.
                if (renderer == null) {
                    renderer = new PilgrimRenderer();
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
        // Reports a constant tick of 0 to GeckoLib for any object.
        return 0;
    }
}
