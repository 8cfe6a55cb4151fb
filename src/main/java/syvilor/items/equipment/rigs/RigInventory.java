package syvilor.items.equipment.rigs;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

// Inventario del rig, mapea índice de slot -> ItemStack
public class RigInventory {

    /**
     * It is keyed by slot index, so slot numbers need not be contiguous.
     */
    private final Map<Integer, ItemStack> items = new HashMap<>();
}
