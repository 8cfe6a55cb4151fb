/*
 * A plain item with no added behavior, stacking to one.
 */
package syvilor.items.tool;

import net.minecraft.world.item.Item;

public class CatFigurineItem extends Item {
    public CatFigurineItem(Properties properties) {
        super(properties.stacksTo(1));
    }
}
