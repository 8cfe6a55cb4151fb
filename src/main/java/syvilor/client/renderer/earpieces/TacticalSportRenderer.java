/*
 * Builds a GeoItemRenderer around a new TacticalSportModel handed to the superclass constructor;
 * each renderer owns its model instance, and all drawing logic is inherited from GeckoLib
 * unchanged.
 */
package syvilor.client.renderer.earpieces;

import syvilor.client.model.earpieces.TacticalSportModel;
import syvilor.items.equipment.earpiece.TacticalSportItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link TacticalSportItem}: stash icon, dropped and held item, all drawn with
 * {@link TacticalSportModel} in its rest pose. Placement per display context comes from the item's
 * display transforms.
 */
public class TacticalSportRenderer extends GeoItemRenderer<TacticalSportItem> {

    public TacticalSportRenderer() {
        super(new TacticalSportModel());
    }
}
