/*
 * Supplies a new TacKekFastMtHelmetModel to GeckoLib's item renderer in the constructor; all
 * geometry, texture and animation lookups go to that model, and the inherited render path runs
 * unchanged.
 */
package syvilor.client.renderer.headwear;

import syvilor.client.model.headwear.TacKekFastMtHelmetModel;
import syvilor.items.equipment.headwear.TacKekFastMtHelmetItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link TacKekFastMtHelmetItem}: stash icon, dropped and held item, all drawn
 * with {@link TacKekFastMtHelmetModel} in its rest pose. Placement per display context comes from
 * the item's display transforms.
 */
public class TacKekFastMtHelmetRenderer extends GeoItemRenderer<TacKekFastMtHelmetItem> {

    public TacKekFastMtHelmetRenderer() {
        super(new TacKekFastMtHelmetModel());
    }
}
