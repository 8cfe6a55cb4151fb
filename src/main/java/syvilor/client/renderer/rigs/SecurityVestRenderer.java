/*
 * Binds the SecurityVest item to its GeckoLib model, adding no state or transform of its own.
 */
package syvilor.client.renderer.rigs;

import syvilor.client.model.rigs.SecurityVestModel;
import syvilor.items.equipment.rigs.SecurityVestItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link SecurityVestItem}: stash icon, dropped and held item, all drawn with
 * {@link SecurityVestModel} in its rest pose. Placement per display context comes from the item's
 * display transforms.
 */
public class SecurityVestRenderer extends GeoItemRenderer<SecurityVestItem> {

    /**
     * Each renderer builds one model, used for geometry, texture and animation on every draw it
     * makes.
     */
    public SecurityVestRenderer() {
        super(new SecurityVestModel());
    }
}
