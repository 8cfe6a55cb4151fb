/*
 * Tactical rig item drawn in 3D through GeckoLib, with its grid sectors taken from CommandoLayout.
 * Each instance owns one animatable cache. The client extension builds its renderer on the first
 * request and then reuses it. No animation controllers are registered and getTick always returns
 * zero, so animation time never advances.
 */
package syvilor.items.equipment.rigs;

import syvilor.client.renderer.rigs.CommandoRenderer;
import syvilor.items.equipment.rigs.layout.CommandoLayout;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

// CommandoItem con GeckoLib y renderizado custom
public class CommandoItem extends RigItem implements GeoItem {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public CommandoItem(Item.Properties properties) {
        // The layout fixes the grid size that getGridWidth and getGridHeight compute, and RigItem
        // assigns the item to the tactical rig slot.
        super(CommandoLayout.LAYOUT, properties);
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private CommandoRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new CommandoRenderer();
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
        return 0;
    }
}
