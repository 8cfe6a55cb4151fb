/*
 * Holds one grid position as an immutable pair of integer x and y coordinates.
 */
package syvilor.items.equipment.backpack;

public record BackpackCell(int x, int y) {}
