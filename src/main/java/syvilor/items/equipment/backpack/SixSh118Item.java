/*
 * Defines the 6Sh118 backpack, with its grid from SixSh118Layout and heavy penalties on all three
 * stats. Its model is drawn by a GeckoLib renderer that the client builds when first asked and
 * then reuses.
 */
package syvilor.items.equipment.backpack;

import syvilor.client.renderer.backpack.SixSh118Renderer;
import syvilor.items.equipment.backpack.layout.SixSh118Layout;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class SixSh118Item extends BackpackItem implements GeoItem {

    /**
     * GeckoLib stores this item's animation state here and fetches it through
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public SixSh118Item(Item.Properties properties) {
        super(SixSh118Layout.LAYOUT, properties);
    }

    @Override
    public float getMovementSpeedPenalty() {
        // Each nonzero value adds a tooltip line, giving "Movement speed: -5%", "Turn speed: -3%"
        // and "Ergonomics: -7%", in that order.
        return -5f;
    }

    @Override
    public float getTurnSpeedPenalty() {
        return -3f;
    }

    @Override
    public float getErgonomicsPenalty() {
        return -7f;
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private SixSh118Renderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Created on first use and then kept, so every call after that returns the same
                // renderer.
                if (renderer == null) {
                    renderer = new SixSh118Renderer();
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
        // GeckoLib always receives a tick of 0 here, whatever object is passed.
        return 0;
    }
}
