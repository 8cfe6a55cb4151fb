/*
 * Publishes a one-entry, unmodifiable BackpackSlot list built from (0, 0, 6, 8); the private
 * constructor prevents instances.
 */
package syvilor.items.equipment.backpack.layout;

import syvilor.items.equipment.backpack.BackpackSlot;

import java.util.List;

public class SixSh118Layout {
    public static final List<BackpackSlot> LAYOUT = List.of(
            new BackpackSlot(0, 0, 6, 8)
    );

    private SixSh118Layout() {}
}
