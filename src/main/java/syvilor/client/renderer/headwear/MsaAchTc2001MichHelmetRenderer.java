/*
 * Wraps a new MsaAchTc2001MichHelmetModel in a GeoItemRenderer via the superclass constructor;
 * that model answers every geometry, texture and animation lookup, and nothing in the inherited
 * GeckoLib rendering is changed by this class.
 */
package syvilor.client.renderer.headwear;

import syvilor.client.model.headwear.MsaAchTc2001MichHelmetModel;
import syvilor.items.equipment.headwear.MsaAchTc2001MichHelmetItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link MsaAchTc2001MichHelmetItem}: stash icon, dropped and held item, all
 * drawn with {@link MsaAchTc2001MichHelmetModel} in its rest pose. Placement per display context
 * comes from the item's display transforms.
 */
public class MsaAchTc2001MichHelmetRenderer extends GeoItemRenderer<MsaAchTc2001MichHelmetItem> {

    public MsaAchTc2001MichHelmetRenderer() {
        super(new MsaAchTc2001MichHelmetModel());
    }
}
