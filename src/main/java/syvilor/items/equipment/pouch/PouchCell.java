package syvilor.items.equipment.pouch;

// Una celda de la grilla del pouch
public record PouchCell(int x, int y) {}
