/*
 * Hands a new IOTVGen4Model to GeckoLib's item renderer in the constructor; geometry, texture and
 * animation resources come from that model, and nothing in the inherited render path is
 * overridden.
 */
package syvilor.client.renderer.armor;

import syvilor.client.model.armor.IOTVGen4Model;
import syvilor.items.equipment.armor.IOTVGen4Item;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link IOTVGen4Item}: stash icon, dropped and held item, all drawn with {@link
 * IOTVGen4Model} in its rest pose. Placement per display context comes from the item's display
 * transforms.
 */
public class IOTVGen4Renderer extends GeoItemRenderer<IOTVGen4Item> {

    public IOTVGen4Renderer() {
        super(new IOTVGen4Model());
    }
}
