package syvilor.gui.stash.drag;

/**
 * Identifies where a dragged item originated from in the stash GUI.
 */
public enum DragSource {
    /**
     * Where a dragged item came from. WaterUseState also forwards it in UseItemPacket.
     */
    STASH,
    EQUIPMENT,
    RIG,
    BACKPACK,
    POCKET,
    POUCH,
    CONTAINER,
    CORPSE_EQUIP,
    CORPSE_POCKET,
    CORPSE_STORAGE_CELL,
    NESTED_CONTAINER,
    CORPSE_RIG_HOST,
    CORPSE_BACKPACK_HOST
}
