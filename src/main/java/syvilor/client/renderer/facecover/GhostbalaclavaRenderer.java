/*
 * Gives GeckoLib's item renderer a new GhostbalaclavaModel in the constructor; geometry, texture
 * and animation lookups all go to that model, and the rendering itself is left to inherited code.
 */
package syvilor.client.renderer.facecover;

import syvilor.client.model.facecover.GhostbalaclavaModel;
import syvilor.items.equipment.facecover.GhostbalaclavaItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link GhostbalaclavaItem}: stash icon, dropped and held item, all drawn with
 * {@link GhostbalaclavaModel} in its rest pose. Placement per display context comes from the
 * item's display transforms.
 */
public class GhostbalaclavaRenderer extends GeoItemRenderer<GhostbalaclavaItem> {

    public GhostbalaclavaRenderer() {
        super(new GhostbalaclavaModel());
    }
}
