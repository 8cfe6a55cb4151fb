package syvilor.gui.stash.drag;

import syvilor.inventory.grid.PlacedItem;

/**
 * Result of a split operation
 */
public record SplitResult(
    PlacedItem item,
    int sourceX,
    int sourceY,
    int targetX,
    int targetY,
    int amount
) {}
