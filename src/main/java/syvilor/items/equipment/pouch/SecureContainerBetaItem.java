/*
 * Pouch item with the single 3x2 sector layout, so its grid is 3 wide and 2 high.
 */
package syvilor.items.equipment.pouch;

import syvilor.items.equipment.pouch.layout.SecureContainerBetaLayout;

import net.minecraft.world.item.Item;

public class SecureContainerBetaItem extends PouchItem {

    public SecureContainerBetaItem(Item.Properties properties) {
        super(SecureContainerBetaLayout.LAYOUT, properties);
    }
}
