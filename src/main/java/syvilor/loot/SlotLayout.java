/*
 * Tests whether a placed rectangle fits entirely within this rectangle's bounds.
 */
package syvilor.loot;

public record SlotLayout(int x, int y, int width, int height) {
    public boolean contains(int px, int py, int pw, int ph) {
        return px >= x && px + pw <= x + width && py >= y && py + ph <= y + height;
    }
}
