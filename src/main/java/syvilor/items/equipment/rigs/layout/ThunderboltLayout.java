/*
 * Holds an unmodifiable list of nine RigSlot entries: four with second argument 0 ending 1, 2,
 * then five more where first argument 2 is split into two entries with second arguments 2 and 3,
 * each ending 1, 1.
 */
package syvilor.items.equipment.rigs.layout;

import syvilor.items.equipment.rigs.RigSlot;

import java.util.List;

public class ThunderboltLayout {
    public static final List<RigSlot> LAYOUT = List.of(
            // Top Row
            new RigSlot(0, 0, 1, 2),
            new RigSlot(1, 0, 1, 2),
            new RigSlot(2, 0, 1, 2),
            new RigSlot(3, 0, 1, 2),

            // Bottom Row
            new RigSlot(0, 2, 1, 2),
            new RigSlot(1, 2, 1, 2),
            new RigSlot(2, 2, 1, 1),
            new RigSlot(2, 3, 1, 1),
            new RigSlot(3, 2, 1, 2)
    );

    private ThunderboltLayout() { }
}
