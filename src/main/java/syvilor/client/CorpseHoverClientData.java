package syvilor.client;

/**
 * Entity id of the corpse the local player is currently looking at,
 * or -1 when not looking at a corpse.
 */
public class CorpseHoverClientData {
    /**
     * -1 is the only "none" value; readers compare against it, not against zero.
     */
    public static int hoveredEntityId = -1;
}
