/*
 * Binds the Commando rig item to its GeckoLib model, adding no state or transform of its own.
 */
package syvilor.client.renderer.rigs;

import syvilor.client.model.rigs.CommandoModel;
import syvilor.items.equipment.rigs.CommandoItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for {@link CommandoItem}: stash icon, dropped and held item, all drawn with {@link
 * CommandoModel} in its rest pose. Placement per display context comes from the item's display
 * transforms.
 */
public class CommandoRenderer extends GeoItemRenderer<CommandoItem> {

    /**
     * The model given here supplies geometry, texture and animation for every draw.
     */
    public CommandoRenderer() {
        super(new CommandoModel());
    }
}
