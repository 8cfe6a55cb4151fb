package syvilor.client;

/**
 * Same -1 convention as the corpse hover id; compare against -1, not zero.
 */
public class GroundLootClientData {
    /** Entity id of the ground item the cursor is looking at. -1 = not hovering. */
    public static int hoveredEntityId = -1;
}
