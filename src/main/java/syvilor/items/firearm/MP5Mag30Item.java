/*
 * The MP5's 30-round magazine reuses the parent's round storage and its 9x19 ammo check. It
 * changes only the capacity, the default fill and the renderer model.
 */
package syvilor.items.firearm;

import syvilor.client.model.weapon.mp5.MP5Mag30ItemModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * 30-round 9x19mm magazine for the MP5. Takes the same ammo as the M9A3 magazine.
 */
public class MP5Mag30Item extends M9A3Mag17Item {

    /**
     * MP5Item.getMaxMagazine also reads this, so the gun's round count and this magazine's
     * capacity come from one constant.
     */
    public static final int MP5_CAPACITY = 30;

    private static final String DEFAULT_AMMO_KEY = "syvilor:9x19_pst_gzh";

    public MP5Mag30Item(Item.Properties properties) {
        super(properties);
    }

    @Override
    public int getCapacity() {
        return MP5_CAPACITY;
    }

    @Override
    public ItemStack getDefaultInstance() {
        // The parent call fills 17 rounds. The list built here replaces it through setRounds, so
        // the stack ends with 30 ids and a count of 30.
        ItemStack stack = super.getDefaultInstance();
        List<String> rounds = new ArrayList<>();
        for (int i = 0; i < MP5_CAPACITY; i++) {
            rounds.add(DEFAULT_AMMO_KEY);
        }
        setRounds(stack, rounds);
        return stack;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private GeoItemRenderer<MP5Mag30Item> renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built on the first request and reused, using the MP5 magazine model instead of
                // the parent's.
                if (renderer == null) {
                    renderer = new GeoItemRenderer<>(new MP5Mag30ItemModel());
                }
                return renderer;
            }
        });
    }
}
