package syvilor.inventory.grid;

/**
 * Represents the two top-level inventory zones: STASH and EQUIPMENT.
 */
public enum InventoryArea {
  STASH,
  EQUIPMENT
}
