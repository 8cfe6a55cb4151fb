/*
 * Binds the DIYIdea rig item to its GeckoLib model, adding no state or transform of its own.
 */
package syvilor.client.renderer.rigs;

import syvilor.client.model.rigs.DIYIdeaModel;
import syvilor.items.equipment.rigs.DIYIdeaItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link DIYIdeaItem}: stash icon, dropped and held item, all drawn with {@link
 * DIYIdeaModel} in its rest pose. Placement per display context comes from the item's display
 * transforms.
 */
public class DIYIdeaRenderer extends GeoItemRenderer<DIYIdeaItem> {

    /**
     * Each renderer builds one model, used for geometry, texture and animation on every draw.
     */
    public DIYIdeaRenderer() {
        super(new DIYIdeaModel());
    }
}
