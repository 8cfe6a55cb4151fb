/*
 * Declares a helmet that inherits every stat, the tooltip and the GeckoLib wiring of
 * UntarHelmetItem. It changes only the turn speed penalty and the renderer.
 */
package syvilor.items.equipment.headwear;

import syvilor.client.renderer.headwear.RatnikBshHelmetRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class RatnikBshHelmetItem extends UntarHelmetItem {
    public RatnikBshHelmetItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public float getTurnSpeedPenalty() {
        // The int literal widens to -1.0f, half the parent's -2f. Durability 45, armor class 3,
        // ARAMID and the three armor areas stay inherited.
        return -1;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private RatnikBshHelmetRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new RatnikBshHelmetRenderer();
                }
                return renderer;
            }
        });
    }
}
