/*
 * Binds the UleyArmoredRig item to its GeckoLib model, adding no state or transform of its own.
 */
package syvilor.client.renderer.rigs;

import syvilor.client.model.rigs.UleyArmoredRigModel;
import syvilor.items.equipment.rigs.UleyArmoredRigItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link UleyArmoredRigItem}: stash icon, dropped and held item, all drawn with
 * {@link UleyArmoredRigModel} in its rest pose. Placement per display context comes from the
 * item's display transforms.
 */
public class UleyArmoredRigRenderer extends GeoItemRenderer<UleyArmoredRigItem> {

    /**
     * Each renderer builds one model, which supplies geometry, texture and animation for every
     * draw it makes.
     */
    public UleyArmoredRigRenderer() {
        super(new UleyArmoredRigModel());
    }
}
