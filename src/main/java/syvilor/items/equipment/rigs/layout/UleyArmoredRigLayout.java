/*
 * Holds an unmodifiable list of six RigSlot entries: four with second argument 0 and first
 * argument 0 to 3, ending 1, 2, plus two with second argument 2 and first argument 1 and 2, ending
 * 1, 1.
 */
package syvilor.items.equipment.rigs.layout;

import syvilor.items.equipment.rigs.RigSlot;

import java.util.List;

public final class UleyArmoredRigLayout {
    public static final List<RigSlot> LAYOUT = List.of(
            // Top Row
            new RigSlot(0, 0, 1, 2),
            new RigSlot(1, 0, 1, 2),
            new RigSlot(2, 0, 1, 2),
            new RigSlot(3, 0, 1, 2),

            // Bottom Row
            new RigSlot(1, 2, 1, 1),
            new RigSlot(2, 2, 1, 1)
    );

    private UleyArmoredRigLayout() { }
}
