/*
 * Defines a 7.62x39mm single-fire carbine item on the AKMItem base that takes the AKM_MAG_30
 * magazine item and has its own renderer and handling stats. getDefaultInstance takes the parent's
 * stack, fills a round list sized by getMaxMagazine with FMJ keys and marks the magazine loaded.
 * VPO101Item extends this class, so the overrides here, including the default-instance loop, also
 * run for that subclass.
 */
package syvilor.items.firearm;

import syvilor.client.renderer.weapon.VPO136ItemRenderer;
import syvilor.items.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * VPO-136 Vepr-KM: 7.62x39mm carbine using the 30-round AKM magazine.
 * Single fire only.
 */
public class VPO136Item extends AKMItem {
    private static final String DEFAULT_AMMO_KEY = "syvilor:7_62x39_fmj";

    public VPO136Item(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Held per extension object, created on the first getCustomRenderer call and then
            // reused.
            private VPO136ItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new VPO136ItemRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        List<String> loaded = new ArrayList<>();
        // getMaxMagazine is virtual: it gives 30 for this class but 5 for VPO101Item, so the loop
        // length follows the runtime class.
        for (int i = 0; i < getMaxMagazine(); i++) {
            loaded.add(DEFAULT_AMMO_KEY);
        }
        setMagazineRounds(stack, loaded);
        setMagazineLoaded(stack, true);
        return stack;
    }

    @Override public int getMaxMagazine() {
        return 30;
    }
    @Override public Item getMagazineItem() {
        return ModItems.AKM_MAG_30.get();
    }
    @Override public List<FiringMode> getFiringModes() {
        return List.of(FiringMode.SINGLE);
    }
    @Override public float getErgonomics() {
        return 52f;
    }
    @Override public float getVerticalRecoil() {
        return 112f;
    }
    @Override public float getHorizontalRecoil() {
        return 284f;
    }
    @Override public float getAccuracyMOA() {
        return 2.33f;
    }
    @Override public float getMuzzleVelocity() {
        return 789f;
    }
    @Override public WeaponClass getWeaponClass() {
        return WeaponClass.ASSAULT_CARBINE;
    }
}
