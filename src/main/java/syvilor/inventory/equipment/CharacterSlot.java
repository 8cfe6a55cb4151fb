package syvilor.inventory.equipment;

/**
 * An equipment slot drawn on the character panel: its type and its screen box (x, y, width,
 * height) in pixels.
 */
public record CharacterSlot(EquipmentSlotType type, int x, int y, int width, int height) {
}
