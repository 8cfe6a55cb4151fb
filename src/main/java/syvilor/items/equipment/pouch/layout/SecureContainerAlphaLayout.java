package syvilor.items.equipment.pouch.layout;

import syvilor.items.equipment.pouch.PouchSlot;

import java.util.List;

// SecureContainerAlpha tiene una sola celda de 2x2
public class SecureContainerAlphaLayout {

    /**
     * This gives a grid width and height of 2, four cells in total.
     */
    public static final List<PouchSlot> LAYOUT = List.of(
            new PouchSlot(0, 0, 2, 2)
    );

    private SecureContainerAlphaLayout() {}
}
