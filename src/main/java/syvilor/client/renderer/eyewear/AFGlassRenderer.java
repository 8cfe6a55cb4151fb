/*
 * Wraps a new AFGlassModel in GeckoLib's item renderer for the AFGLassItem type; the model
 * supplies every resource, and the inherited render path runs without any override.
 */
package syvilor.client.renderer.eyewear;

import syvilor.client.model.eyewear.AFGlassModel;
import syvilor.items.equipment.eyewear.AFGLassItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link AFGLassItem}: stash icon, dropped and held item, all drawn with {@link
 * AFGlassModel} in its rest pose. Placement per display context comes from the item's display
 * transforms.
 */
public class AFGlassRenderer extends GeoItemRenderer<AFGLassItem> {

    public AFGlassRenderer() {
        super(new AFGlassModel());
    }
}
