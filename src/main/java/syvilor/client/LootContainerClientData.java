/*
 * Holds the open loot container's position, grid, type and slot layout as shared static fields.
 * Until something assigns them, the three object fields are null and the layout is an empty list.
 */
package syvilor.client;

import syvilor.inventory.grid.GridInventory;
import syvilor.loot.ContainerTypeInfo;
import syvilor.loot.SlotLayout;

import java.util.List;

import net.minecraft.core.BlockPos;

public class LootContainerClientData {
    public static BlockPos openContainerPos = null;
    public static GridInventory containerGrid = null;
    public static ContainerTypeInfo containerType = null;
    public static List<SlotLayout> containerLayout = List.of();
}
