/*
 * Defines the Pillbox backpack, with its grid from PillboxLayout and moderate penalties on all
 * three stats. A GeckoLib renderer draws its model; the client builds that renderer when first
 * asked for it.
 */
package syvilor.items.equipment.backpack;

import syvilor.client.renderer.backpack.PillboxRenderer;
import syvilor.items.equipment.backpack.layout.PillboxLayout;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class PillboxItem extends BackpackItem implements GeoItem {

    /**
     * Stores GeckoLib animation state for this item and is handed out by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public PillboxItem(Item.Properties properties) {
        super(PillboxLayout.LAYOUT, properties);
    }

    @Override
    public float getMovementSpeedPenalty() {
        // With all three values nonzero, the tooltip gains three lines in order: "Movement speed:
        // -3%", "Turn speed: -1%", "Ergonomics: -4%".
        return -3f;
    }

    @Override
    public float getTurnSpeedPenalty() {
        return -1f;
    }

    @Override
    public float getErgonomicsPenalty() {
        return -4f;
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private PillboxRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The first call creates the renderer, and every later call returns that same one.
                if (renderer == null) {
                    renderer = new PillboxRenderer();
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
        // GeckoLib is always given a tick of 0 for this item.
        return 0;
    }
}
