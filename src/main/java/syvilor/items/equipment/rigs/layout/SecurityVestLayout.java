package syvilor.items.equipment.rigs.layout;

import syvilor.items.equipment.rigs.RigSlot;

import java.util.List;

/**
 * Holds the same four RigSlot values as ScavVestLayout in its own unmodifiable list: the outer two
 * end 1, 1 and the middle two end 1, 2.
 */
public class SecurityVestLayout {
    public static final List<RigSlot> LAYOUT = List.of(
            // Top Row
            new RigSlot(0, 0, 1, 1),
            new RigSlot(1, 0, 1, 2),
            new RigSlot(2, 0, 1, 2),
            new RigSlot(3, 0, 1, 1)
    );

    private SecurityVestLayout() { }
}
