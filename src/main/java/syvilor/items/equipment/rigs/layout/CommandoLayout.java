/*
 * Holds an unmodifiable list of eight RigSlot entries in two groups of four: the first argument
 * runs 0 to 3, the second is 0 in one group and 2 in the other, and all end in 1, 2.
 */
package syvilor.items.equipment.rigs.layout;

import syvilor.items.equipment.rigs.RigSlot;

import java.util.List;

public class CommandoLayout {
    public static final List<RigSlot> LAYOUT = List.of(
            // Top Row
            new RigSlot(0, 0, 1, 2),
            new RigSlot(1, 0, 1, 2),
            new RigSlot(2, 0, 1, 2),
            new RigSlot(3, 0, 1, 2),

            // Bottom Row
            new RigSlot(0, 2, 1, 2),
            new RigSlot(1, 2, 1, 2),
            new RigSlot(2, 2, 1, 2),
            new RigSlot(3, 2, 1, 2)
    );

    private CommandoLayout() { }
}
