package syvilor.gui.context;

import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.core.BlockPos;

/**
 * Source location of a magazine or item opened in the right-click context menu / ammo picker.
 *
 * Use the factory methods to build it for the zone holding the item:
 *   grid      → {@link #fromGrid(DragSource, int, int)}
 *   pocket    → {@link #fromPocket(int)}
 *   equipment → {@link #fromEquipment(EquipmentSlotType)}
 *   container → {@link #fromContainer(BlockPos, int, int)}
 *   nested    → {@link #fromNestedContainer(DragSource, int, int, int, int)}
 *
 * {@code containerPos} is {@code BlockPos.ZERO} for non-container sources.
 */
public record ContextItemSource(
        DragSource source,
        int gridX,
        int gridY,
        int pocketSlot,
        EquipmentSlotType equipmentSlot,
        BlockPos containerPos,
        DragSource nestedHostZone,
        int nestedHostX,
        int nestedHostY) {

    /**
     * Fields a zone does not use hold sentinels: pocketSlot -1, equipmentSlot null, containerPos
     * BlockPos.ZERO. This constructor also fills the nested-host fields with null, -1, -1.
     */
    public ContextItemSource(DragSource source, int gridX, int gridY,
                             int pocketSlot, EquipmentSlotType equipmentSlot,
                             BlockPos containerPos) {
        this(source, gridX, gridY, pocketSlot, equipmentSlot, containerPos, null, -1, -1);
    }

    public static ContextItemSource fromGrid(DragSource source, int gridX, int gridY) {
        return new ContextItemSource(source, gridX, gridY, -1, null, BlockPos.ZERO);
    }

    public static ContextItemSource fromPocket(int pocketSlot) {
        // Pocket sources are identified by pocketSlot. gridX and gridY are fixed at 0.
        return new ContextItemSource(DragSource.POCKET, 0, 0, pocketSlot, null, BlockPos.ZERO);
    }

    /** Create from a gridless equipment slot. */
    public static ContextItemSource fromEquipment(EquipmentSlotType slot) {
        // Equipment sources are identified by the slot alone. The grid fields are 0 and pocketSlot
        // is -1.
        return new ContextItemSource(DragSource.EQUIPMENT, 0, 0, -1, slot, BlockPos.ZERO);
    }

    /** Create from an item inside a container at the given position. */
    public static ContextItemSource fromContainer(BlockPos containerPos, int gridX, int gridY) {
        return new ContextItemSource(DragSource.CONTAINER, gridX, gridY, -1, null, containerPos);
    }

    public static ContextItemSource fromNestedContainer(
            DragSource hostZone, int hostX, int hostY, int gridX, int gridY) {
        // gridX and gridY are the item's cell. hostZone, hostX and hostY locate the host, and
        // containerPos stays BlockPos.ZERO.
        return new ContextItemSource(
                DragSource.NESTED_CONTAINER, gridX, gridY, -1, null, BlockPos.ZERO,
                hostZone, hostX, hostY);
    }
}
