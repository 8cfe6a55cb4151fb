/*
 * Holds an unmodifiable list of nineteen RigSlot entries grouped by second argument 0 to 4. Groups
 * 0 and 2 have five entries each: first argument 0 and 4 end 1, 1, and first argument 1 to 3 end
 * 1, 2. Groups 1 and 3 have only first arguments 0 and 4, and group 4 has five entries all ending
 * 1, 1.
 */
package syvilor.items.equipment.rigs.layout;

import syvilor.items.equipment.rigs.RigSlot;

import java.util.List;

public final class PoyasRigLayout {
    public static final List<RigSlot> LAYOUT = List.of(
            // Top Row
            new RigSlot(0, 0, 1, 1),
            new RigSlot(1, 0, 1 , 2),
            new RigSlot(2, 0, 1, 2),
            new RigSlot(3, 0, 1, 2),
            new RigSlot(4, 0, 1, 1),

            // Upper Middle Row
            new RigSlot(0, 1, 1, 1),
            new RigSlot(4, 1, 1, 1),

            // Lower Middle Row
            new RigSlot(0, 2, 1, 1),
            new RigSlot(1, 2, 1 , 2),
            new RigSlot(2, 2, 1, 2),
            new RigSlot(3, 2, 1, 2),
            new RigSlot(4, 2, 1, 1),

            // Upper Bottom Row
            new RigSlot(0, 3, 1, 1),
            new RigSlot(4, 3, 1, 1),

            // Bottom Row
            new RigSlot(0, 4, 1, 1),
            new RigSlot(1, 4, 1 , 1),
            new RigSlot(2, 4, 1, 1),
            new RigSlot(3, 4, 1, 1),
            new RigSlot(4, 4, 1, 1)
    );

    private PoyasRigLayout() { }
}
