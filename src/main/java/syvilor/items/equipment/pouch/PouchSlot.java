package syvilor.items.equipment.pouch;

// Un sector de la grilla, puede ser 1x1, 1x2, etc.
public record PouchSlot(int x, int y, int width, int height) {}
