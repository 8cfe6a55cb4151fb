/*
 * Hands a new LshzLightweightHelmetModel to GeckoLib's item renderer through the constructor;
 * geometry, texture and animation resources all come from that model, and the inherited render
 * path runs without any override at all.
 */
package syvilor.client.renderer.headwear;

import syvilor.client.model.headwear.LshzLightweightHelmetModel;
import syvilor.items.equipment.headwear.LshzLightweightHelmetItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link LshzLightweightHelmetItem}: stash icon, dropped and held item, all
 * drawn with {@link LshzLightweightHelmetModel} in its rest pose. Placement per display context
 * comes from the item's display transforms.
 */
public class LshzLightweightHelmetRenderer extends GeoItemRenderer<LshzLightweightHelmetItem> {

    public LshzLightweightHelmetRenderer() {
        super(new LshzLightweightHelmetModel());
    }
}
