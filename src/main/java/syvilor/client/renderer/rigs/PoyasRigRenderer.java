/*
 * Binds the PoyasRig item to its GeckoLib model, adding no state or transform of its own.
 */
package syvilor.client.renderer.rigs;

import syvilor.client.model.rigs.PoyasRigModel;
import syvilor.items.equipment.rigs.PoyasRigItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link PoyasRigItem}: stash icon, dropped and held item, all drawn with {@link
 * PoyasRigModel} in its rest pose. Placement per display context comes from the item's display
 * transforms.
 */
public class PoyasRigRenderer extends GeoItemRenderer<PoyasRigItem> {

    /**
     * The model given here supplies geometry, texture and animation for every draw.
     */
    public PoyasRigRenderer() {
        super(new PoyasRigModel());
    }
}
