/*
 * Wraps a new MsaAchTc2002MichHelmetModel in a GeoItemRenderer via the superclass constructor;
 * that model answers every geometry, texture and animation lookup, and nothing in the inherited
 * GeckoLib rendering is changed by this class.
 */
package syvilor.client.renderer.headwear;

import syvilor.client.model.headwear.MsaAchTc2002MichHelmetModel;
import syvilor.items.equipment.headwear.MsaAchTc2002MichHelmetItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link MsaAchTc2002MichHelmetItem}: stash icon, dropped and held item, all
 * drawn with {@link MsaAchTc2002MichHelmetModel} in its rest pose. Placement per display context
 * comes from the item's display transforms.
 */
public class MsaAchTc2002MichHelmetRenderer extends GeoItemRenderer<MsaAchTc2002MichHelmetItem> {

    public MsaAchTc2002MichHelmetRenderer() {
        super(new MsaAchTc2002MichHelmetModel());
    }
}
