/*
 * Describes one grid rectangle by its x, y corner and its width and height.
 */
package syvilor.items.equipment.backpack;

public record BackpackSlot(int x, int y, int width, int height) {}
