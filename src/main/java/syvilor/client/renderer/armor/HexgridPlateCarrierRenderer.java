/*
 * Creates a GeoItemRenderer whose only customisation is the HexgridPlateCarrierModel handed to the
 * superclass constructor; each renderer instance owns its own model, and all drawing logic is
 * inherited as is.
 */
package syvilor.client.renderer.armor;

import syvilor.client.model.armor.HexgridPlateCarrierModel;
import syvilor.items.equipment.armor.HexgridPlateCarrierItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link HexgridPlateCarrierItem}: stash icon, dropped and held item, all drawn
 * with {@link HexgridPlateCarrierModel} in its rest pose. Placement per display context comes from
 * the item's display transforms.
 */
public class HexgridPlateCarrierRenderer extends GeoItemRenderer<HexgridPlateCarrierItem> {

    public HexgridPlateCarrierRenderer() {
        super(new HexgridPlateCarrierModel());
    }
}
