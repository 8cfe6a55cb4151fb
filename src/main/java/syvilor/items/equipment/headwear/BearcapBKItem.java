/*
 * Defines a headwear item that is drawn by its own GeckoLib model and has no animation. The
 * constructor fixes the slot to HEADWEAR. The client hook gives NeoForge a renderer that is built
 * the first time it is asked for. The GeoItem methods supply a per-item animation cache and a tick
 * that never moves.
 */
package syvilor.items.equipment.headwear;

import syvilor.client.renderer.headwear.BearcapblkRenderer;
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

public class BearcapBKItem extends EquipmentBaseItem implements GeoItem {
    /**
     * Built once per item instance as a field initializer, so it already exists when GeckoLib asks
     * for it through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public BearcapBKItem(Item.Properties properties) {
        super(EquipmentSlotType.HEADWEAR, properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private BearcapblkRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on the first request and the same one is returned
                // afterwards, so each extension object holds at most one.
                if (renderer == null) {
                    renderer = new BearcapblkRenderer();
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
        // A constant tick of zero keeps animation time from advancing.
        return 0;
    }
}
