package syvilor.items.equipment.rigs.layout;

import syvilor.items.equipment.rigs.RigSlot;

import java.util.List;

/**
 * Holds an unmodifiable list of four RigSlot entries with first argument 0 to 3, the rest fixed at
 * 0, 1, 2.
 */
public class DIYIdeaLayout {
    public static final List<RigSlot> LAYOUT = List.of(
            // Top Row
            new RigSlot(0, 0, 1, 2),
            new RigSlot(1, 0, 1, 2),
            new RigSlot(2, 0, 1, 2),
            new RigSlot(3, 0, 1, 2)
    );

    private DIYIdeaLayout() { }
}
