/*
 * Plain item with no behaviour of its own, stacking to one.
 */
package syvilor.items.tool;

import net.minecraft.world.item.Item;

public class MedicalToolsItem extends Item {
    public MedicalToolsItem(Properties properties) {
        super(properties.stacksTo(1));
    }
}
