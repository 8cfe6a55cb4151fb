/*
 * Overrides five AK74Item getters with constants: the 6L23 magazine item plus the ergonomics,
 * recoil and accuracy figures. Each getter returns the same value for every stack, and nothing
 * else is changed.
 */
package syvilor.items.firearm;

import syvilor.items.ModItems;

import net.minecraft.world.item.Item;

/**
 * Kalashnikov AK-74M: the modernised AK-74 in 5.45x39mm.
 * <p>
 * Everything but the default 6L23 magazine and the handling comes from {@link AK74Item}; the
 * AK-74 model picks the ak74m geometry for this class.
 */
public class AK74MItem extends AK74Item {

    public AK74MItem(Item.Properties properties) {
        super(properties);
    }

    @Override public Item getMagazineItem() { return ModItems.AK74_6L23_MAG_30.get(); }

    @Override public float getErgonomics() { return 50f; }
    @Override public float getVerticalRecoil() { return 64f; }
    @Override public float getHorizontalRecoil() { return 170f; }
    @Override public float getAccuracyMOA() { return 2.5f; }
}
