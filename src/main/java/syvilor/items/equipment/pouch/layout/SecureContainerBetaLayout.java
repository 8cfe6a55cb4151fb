package syvilor.items.equipment.pouch.layout;

import syvilor.items.equipment.pouch.PouchSlot;

import java.util.List;

// SecureContainerBeta tiene una sola celda de 3x2
public class SecureContainerBetaLayout {

    /**
     * This gives a grid width of 3 and a height of 2, six cells in total.
     */
    public static final List<PouchSlot> LAYOUT = List.of(
            new PouchSlot(0, 0, 3, 2)
    );

    private SecureContainerBetaLayout() {}
}
