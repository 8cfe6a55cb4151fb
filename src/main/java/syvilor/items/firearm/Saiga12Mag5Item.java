/*
 * Defines the five-round 12-gauge magazine item by reusing M9A3Mag17Item's magazine behaviour with
 * a new capacity, a full default load of buckshot, a static ammo check and its own client
 * renderer. getDefaultInstance starts from the parent's stack and replaces its rounds with five
 * buckshot keys.
 */
package syvilor.items.firearm;

import syvilor.client.renderer.weapon.Saiga12Mag5ItemRenderer;
import syvilor.items.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * 5-round 12-gauge magazine for the Saiga-12K, built on {@link M9A3Mag17Item}.
 *
 * <p>Renders via {@link Saiga12Mag5ItemRenderer}.
 */
public class Saiga12Mag5Item extends M9A3Mag17Item {
    /**
     * Used by both getCapacity and the default fill loop, so the two always agree.
     */
    public static final int CAPACITY = 5;
    private static final String DEFAULT_AMMO_KEY = "syvilor:12x70_buckshot";

    public Saiga12Mag5Item(Item.Properties properties) {
        super(properties);
    }

    @Override
    public int getCapacity() {
        return CAPACITY;
    }

    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        List<String> loaded = new ArrayList<>();
        for (int i = 0; i < CAPACITY; i++) loaded.add(DEFAULT_AMMO_KEY);
        setRounds(stack, loaded);
        return stack;
    }

    /**
     * Static, so callers can test an ammo stack without a magazine instance; only buckshot and
     * lead slug items return true.
     */
    public static boolean isCompatibleAmmo(ItemStack stack) {
        return stack.is(ModItems.AMMO_12X70_BUCKSHOT.get())
                || stack.is(ModItems.AMMO_12X70_LEAD_SLUG.get());
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private Saiga12Mag5ItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on the first request and the same instance is returned
                // afterwards.
                if (renderer == null) renderer = new Saiga12Mag5ItemRenderer();
                return renderer;
            }
        });
    }
}
