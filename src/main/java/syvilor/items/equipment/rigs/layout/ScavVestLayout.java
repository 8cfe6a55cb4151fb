package syvilor.items.equipment.rigs.layout;

import syvilor.items.equipment.rigs.RigSlot;

import java.util.List;

/**
 * Holds an unmodifiable list of four RigSlot entries with second argument 0: the outer two end 1,
 * 1 and the middle two end 1, 2.
 */
public class ScavVestLayout {
    public static final List<RigSlot> LAYOUT = List.of(
            // Top Row
            new RigSlot(0, 0, 1, 1),
            new RigSlot(1, 0, 1, 2),
            new RigSlot(2, 0, 1, 2),
            new RigSlot(3, 0, 1, 1)
    );

    private ScavVestLayout() { }
}
