package syvilor.items.equipment.rigs;

// Una celda de la grilla del rig
public record RigCell(int x, int y) {}
