/*
 * Creates a GeoItemRenderer whose only customisation is the Zsh1_2mHelmetBlackCoverModel passed to
 * the superclass constructor; each renderer owns that model instance, and all geometry, texture,
 * animation and drawing handling is inherited from GeckoLib unchanged.
 */
package syvilor.client.renderer.headwear;

import syvilor.client.model.headwear.Zsh1_2mHelmetBlackCoverModel;
import syvilor.items.equipment.headwear.Zsh1_2mHelmetBlackCoverItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link Zsh1_2mHelmetBlackCoverItem}: stash icon, dropped and held item, all
 * drawn with {@link Zsh1_2mHelmetBlackCoverModel} in its rest pose. Placement per display context
 * comes from the item's display transforms.
 */
public class Zsh1_2mHelmetBlackCoverRenderer extends GeoItemRenderer<Zsh1_2mHelmetBlackCoverItem> {

    public Zsh1_2mHelmetBlackCoverRenderer() {
        super(new Zsh1_2mHelmetBlackCoverModel());
    }
}
