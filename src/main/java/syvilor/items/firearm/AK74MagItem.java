/*
 * Turns the M9A3 magazine class into a 30-round 5.45x39 magazine by overriding its capacity and
 * filling default stacks with 30 copies of one ammo key through the inherited setRounds. It also
 * gives the magazine its own GeckoLib renderer. isCompatibleAmmo stands apart as a static item
 * test that needs no magazine instance.
 */
package syvilor.items.firearm;

import syvilor.client.model.weapon.ak74.AK74MagItemModel;
import syvilor.items.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * 30-round 5.45x39mm magazine for the AK-74 family (6L20). Ships full of the default 5.45x39 PS key.
 */
public class AK74MagItem extends M9A3Mag17Item {

    /**
     * Public so other code can read the capacity without an instance; getDefaultInstance also uses
     * it as the fill count.
     */
    public static final int AK74_CAPACITY = 30;

    /**
     * Ammo is stored as one key string per round, not as item stacks.
     */
    private static final String DEFAULT_AMMO_KEY = "syvilor:5_45x39_ps";

    public AK74MagItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public int getCapacity() {
        return AK74_CAPACITY;
    }

    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        List<String> rounds = new ArrayList<>();
        // The loop is bounded by the constant, not by getCapacity(), so a subclass that overrides
        // getCapacity still gets 30 default rounds.
        for (int i = 0; i < AK74_CAPACITY; i++) {
            rounds.add(DEFAULT_AMMO_KEY);
        }
        setRounds(stack, rounds);
        return stack;
    }

    /**
     * Only the 5.45x39 ammo items listed here pass; every other item is rejected.
     */
    public static boolean isCompatibleAmmo(ItemStack stack) {
        // Matches on item identity only, so the stack's size and data play no part.
        return stack.is(ModItems.AMMO_5_45X39_PS.get())
                || stack.is(ModItems.AMMO_5_45X39_FMJ.get())
                || stack.is(ModItems.AMMO_5_45X39_SP.get());
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private GeoItemRenderer<AK74MagItem> renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on the first request and reused after that.
                if (renderer == null) {
                    renderer = new GeoItemRenderer<>(new AK74MagItemModel());
                }
                return renderer;
            }
        });
    }
}
