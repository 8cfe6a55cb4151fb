/*
 * Supplies UmkaItem's slot list: nine unmodifiable RigSlot entries, with four at second argument 0
 * ending 1, 2, four ending 1, 1 at first argument 0–1 and second argument 2–3, and one (2, 2, 2,
 * 2).
 */
package syvilor.items.equipment.rigs.layout;

import syvilor.items.equipment.rigs.RigSlot;

import java.util.List;

public class UmkaLayout {
    public static final List<RigSlot> LAYOUT = List.of(
            // Top Row
            new RigSlot(0, 0, 1, 2),
            new RigSlot(1, 0, 1, 2),
            new RigSlot(2, 0, 1, 2),
            new RigSlot(3, 0, 1, 2),

            // Bottom Row
            new RigSlot(0, 2, 1, 1),
            new RigSlot(1, 2, 1, 1),

            new RigSlot(0, 3, 1, 1),
            new RigSlot(1, 3, 1, 1),

            new RigSlot(2, 2, 2, 2)
    );

    private UmkaLayout() { }
}
