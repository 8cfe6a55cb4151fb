/*
 * Defines a headwear item rendered by its own GeckoLib model with no animation and no stat
 * overrides. The constructor fixes the slot to HEADWEAR. The client hook supplies a renderer that
 * is built on first use and then reused. The GeoItem methods return the per-item cache and a
 * frozen tick.
 */
package syvilor.items.equipment.headwear;

import syvilor.client.renderer.headwear.UseccapCoyoteRenderer;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.EquipmentBaseItem;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class UsecapCoyoteItem extends EquipmentBaseItem implements GeoItem {
    /**
     * Created once per item instance while it is constructed, and returned unchanged by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public UsecapCoyoteItem(Item.Properties properties) {
        super(EquipmentSlotType.HEADWEAR, properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private UseccapCoyoteRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on the first request only; later calls return the same
                // instance held by this extension object.
                if (renderer == null) {
                    renderer = new UseccapCoyoteRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animations for this item
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object object) {
        // A constant zero tick keeps animation time from advancing.
        return 0;
    }

}
