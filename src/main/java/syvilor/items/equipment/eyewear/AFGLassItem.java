/*
 * Defines an eyewear item, bound to the EYEWEAR slot by its constructor, that is drawn by a
 * GeckoLib AFGlassRenderer. initializeClient registers a client extension that creates the
 * renderer on first use and reuses it afterwards, while the instance cache is created with the
 * item and returned unchanged. No controllers are registered and getTick is fixed at 0, so nothing
 * animates. It adds no stats or tooltip lines of its own.
 */
package syvilor.items.equipment.eyewear;

import syvilor.client.renderer.eyewear.AFGlassRenderer;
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

public class AFGLassItem extends EquipmentBaseItem implements GeoItem {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public AFGLassItem(Item.Properties properties) {
        super(EquipmentSlotType.EYEWEAR, properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private AFGlassRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Lazy creation means the renderer is only built when the game first asks for it,
                // then the same instance is reused.
                if (renderer == null) {
                    renderer = new AFGlassRenderer();
                }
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
    public double getTick(Object object) {
        // Returning 0 keeps GeckoLib's animation clock for this item standing still.
        return 0;
    }
}
