package syvilor.items.equipment.rigs;

// Un sector de la grilla, puede ser 1x1, 1x2, etc.
public record RigSlot(int x, int y, int width, int height) {}
