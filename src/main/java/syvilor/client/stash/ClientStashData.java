package syvilor.client.stash;

import syvilor.inventory.grid.GridInventory;

/**
 * Client-side copy of the stash inventory.
 */
public class ClientStashData {
    /**
     * A static, non-final field, so every client reader shares this one instance and it may be
     * replaced wholesale.
     */
    public static GridInventory STASH = new GridInventory(11, 40);
}
