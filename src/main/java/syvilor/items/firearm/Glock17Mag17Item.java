/*
 * Defines a 17-round Glock 17 magazine as a variant of the M9A3 17-round magazine, differing in
 * its default contents and its client renderer. getDefaultInstance returns a stack already filled
 * with 17 copies of one ammunition key.
 */
package syvilor.items.firearm;

import syvilor.client.renderer.weapon.Glock17Mag17ItemRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class Glock17Mag17Item extends M9A3Mag17Item {
    /**
     * Rounds are stored as namespaced ammunition id strings, one list entry per round.
     */
    private static final String DEFAULT_AMMO_KEY = "syvilor:9x19_m882";

    public Glock17Mag17Item(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        List<String> rounds = new ArrayList<>();
        // Fills the list with 17 identical entries, so the default magazine starts full of this
        // one ammunition type.
        for (int i = 0; i < 17; i++) {
            rounds.add(DEFAULT_AMMO_KEY);
        }
        setRounds(stack, rounds);
        return stack;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private Glock17Mag17ItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Lazily built on the first request, then the same renderer is returned on later
                // calls.
                if (renderer == null) {
                    renderer = new Glock17Mag17ItemRenderer();
                }
                return renderer;
            }
        });
    }
}
