/*
 * Packs a player's entity id and equipment slot into a BlockPos, so that containers a player holds
 * can use the same position-keyed search and payload code as other containers.
 */
package syvilor.network.lootcontainer;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.core.BlockPos;

public class PlayerContainerRef {

    private static final int MARKER_Y = -2044;

    public static BlockPos of(int playerEntityId, EquipmentSlotType slotType) {
        return new BlockPos(playerEntityId, MARKER_Y, slotType.ordinal());
    }

    public static boolean isPlayerRef(BlockPos pos) {
        return pos != null && pos.getY() == MARKER_Y;
    }

    public static int playerEntityId(BlockPos pos) {
        return pos.getX();
    }

    public static EquipmentSlotType slotType(BlockPos pos) {
        // Z must be an ordinal written by of; any other value throws
        // ArrayIndexOutOfBoundsException.
        return EquipmentSlotType.values()[pos.getZ()];
    }
}
