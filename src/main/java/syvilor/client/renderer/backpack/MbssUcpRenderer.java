/*
 * Gives GeckoLib's item renderer a new MbssUcpModel in the constructor; the model provides
 * geometry, texture and animation resources, and the inherited rendering runs as it is.
 */
package syvilor.client.renderer.backpack;

import syvilor.client.model.backpack.MbssUcpModel;
import syvilor.items.equipment.backpack.MbssUcpItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link MbssUcpItem}: stash icon, dropped and held item, all drawn with {@link
 * MbssUcpModel} in its rest pose. Placement per display context comes from the item's display
 * transforms.
 */
public class MbssUcpRenderer extends GeoItemRenderer<MbssUcpItem> {

    public MbssUcpRenderer() {
        super(new MbssUcpModel());
    }
}
