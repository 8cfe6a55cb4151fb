/*
 * Creates a GeoItemRenderer whose only customisation is the Kolpak1sRiotHelmetModel passed to the
 * superclass constructor; each renderer owns that model instance, and all drawing logic is
 * inherited from GeckoLib unchanged.
 */
package syvilor.client.renderer.headwear;

import syvilor.client.model.headwear.Kolpak1sRiotHelmetModel;
import syvilor.items.equipment.headwear.Kolpak1sRiotHelmetItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link Kolpak1sRiotHelmetItem}: stash icon, dropped and held item, all drawn
 * with {@link Kolpak1sRiotHelmetModel} in its rest pose. Placement per display context comes from
 * the item's display transforms.
 */
public class Kolpak1sRiotHelmetRenderer extends GeoItemRenderer<Kolpak1sRiotHelmetItem> {

    public Kolpak1sRiotHelmetRenderer() {
        super(new Kolpak1sRiotHelmetModel());
    }
}
