/*
 * Defines the detachable five-round 7.62x51mm magazine item, reusing M9A3Mag17Item's magazine
 * handling with a new capacity, a full default load, a lazily built renderer and a static ammo
 * check. VPO101Item reads VPO101_CAPACITY for its own maximum, so this constant sets the size of
 * both the loose magazine and the gun's loaded magazine.
 */
package syvilor.items.firearm;

import syvilor.client.renderer.weapon.VPO101MagItemRenderer;
import syvilor.items.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Detachable magazine for {@link VPO101Item}, built on {@link M9A3Mag17Item}
 * with a fixed capacity of 5 rounds.
 */
public class VPO101Mag5Item extends M9A3Mag17Item {
    /**
     * Public because VPO101Item's getMaxMagazine returns it; changing it resizes the gun's
     * magazine as well.
     */
    public static final int VPO101_CAPACITY = 5;
    private static final String DEFAULT_AMMO_KEY = "syvilor:7_62x51_bcp_fmj";

    public VPO101Mag5Item(Item.Properties properties) {
        super(properties);
    }

    @Override
    public int getCapacity() {
        return VPO101_CAPACITY;
    }

    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        List<String> loaded = new ArrayList<>();
        // Fills to VPO101_CAPACITY with BCP FMJ keys, replacing whatever rounds the parent's
        // default stack held.
        for (int i = 0; i < VPO101_CAPACITY; i++) {
            loaded.add(DEFAULT_AMMO_KEY);
        }
        setRounds(stack, loaded);
        return stack;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private VPO101MagItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new VPO101MagItemRenderer();
                }
                return renderer;
            }
        });
    }

    /**
     * Accepts any of nine 7.62x51 round items and returns false for every other stack; static, so
     * it needs no magazine instance.
     */
    public static boolean isCompatibleAmmo(ItemStack stack) {
        return stack.is(ModItems.AMMO_7_62X51_BCP_FMJ.get())
                || stack.is(ModItems.AMMO_7_62X51_M61.get())
                || stack.is(ModItems.AMMO_7_62X51_M62.get())
                || stack.is(ModItems.AMMO_7_62X51_M80.get())
                || stack.is(ModItems.AMMO_7_62X51_M80A1.get())
                || stack.is(ModItems.AMMO_7_62X51_M993.get())
                || stack.is(ModItems.AMMO_7_62X51_TCW_SP.get())
                || stack.is(ModItems.AMMO_7_62X51_ULTRA_NOSLER.get())
                || stack.is(ModItems.AMMO_7_62X51_BALL_11.get());
    }
}
