/*
 * Publishes a one-entry, unmodifiable BackpackSlot list built from (0, 0, 4, 5); the private
 * constructor prevents instances.
 */
package syvilor.items.equipment.backpack.layout;

import syvilor.items.equipment.backpack.BackpackSlot;

import java.util.List;

public class BerkutLayout {
    public static final List<BackpackSlot> LAYOUT = List.of(
            new BackpackSlot(0, 0, 4, 5)
    );

    private BerkutLayout() {}
}
