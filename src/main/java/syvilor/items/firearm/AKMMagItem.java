/*
 * Defines a magazine item that reuses the behavior of its parent magazine class but holds 30
 * rounds. Its default stack comes pre-filled with a full load of one ammo type. A static check
 * decides which ammo items may be loaded into it. On the client it supplies its own item renderer.
 */
package syvilor.items.firearm;

import syvilor.client.renderer.weapon.AKMMagItemRenderer;
import syvilor.items.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class AKMMagItem extends M9A3Mag17Item {

    public static final int AKM_CAPACITY = 30;

    private static final String DEFAULT_AMMO_KEY = "syvilor:7_62x39_ps";

    public AKMMagItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public int getCapacity() {
        // Overrides the parent's capacity, and getDefaultInstance below fills exactly this many
        // slots.
        return AKM_CAPACITY;
    }

    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        List<String> rounds = new ArrayList<>();
        // The loop runs AKM_CAPACITY times, so a fresh stack holds 30 identical round keys, which
        // makes the magazine full.
        for (int i = 0; i < AKM_CAPACITY; i++) {
            rounds.add(DEFAULT_AMMO_KEY);
        }
        setRounds(stack, rounds);
        return stack;
    }

    /**
     * Returns true only for the listed 7.62x39 and .366 TKM ammo items, and false for any other
     * stack.
     */
    public static boolean isCompatibleAmmo(ItemStack stack) {
        return stack.is(ModItems.AMMO_7_62X39_PS.get())
                || stack.is(ModItems.AMMO_7_62X39_BP.get())
                || stack.is(ModItems.AMMO_7_62X39_FMJ.get())
                || stack.is(ModItems.AMMO_7_62X39_HP.get())
                || stack.is(ModItems.AMMO_7_62X39_MAI_AP.get())
                || stack.is(ModItems.AMMO_7_62X39_PP.get())
                || stack.is(ModItems.AMMO_7_62X39_SP.get())
                || stack.is(ModItems.AMMO_7_62X39_T45M.get())
                || stack.is(ModItems.AMMO_7_62X39_US.get())
                || stack.is(ModItems.AMMO_366_TKM_FMJ.get())
                || stack.is(ModItems.AMMO_366_TKM_GEKSA.get())
                || stack.is(ModItems.AMMO_366_TKM_EKO.get())
                || stack.is(ModItems.AMMO_366_TKM_AP_M.get());
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private AKMMagItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on the first request and then reused for later calls on
                // the same extension object.
                if (renderer == null) {
                    renderer = new AKMMagItemRenderer();
                }
                return renderer;
            }
        });
    }
}
