/*
 * Client-side helpers for dragging an item into a container item that sits inside one of the worn
 * rig, backpack or pouch grids. The check methods read the current character from
 * ClientPlayerData: whether an item fits a character slot, whether an equipment slot is occupied,
 * and whether a grid cell holds a container. Each autoPlace method handles one kind of drag
 * source: a pocket slot, an equipment slot, or a rig, backpack or pouch cell. It maps the target
 * slot type to a zone string, checks that zone is worn, and sends one move packet to the server.
 * It returns true only when a packet was sent, so a false result means nothing happened and the
 * caller must handle the drop itself.
 */
package syvilor.gui.stash;

import syvilor.character.data.ClientPlayerData;
import syvilor.gui.equipment.EquipmentCompatibility;
import syvilor.inventory.equipment.CharacterSlot;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.network.grid.MoveBackpackItemIntoContainerPacket;
import syvilor.network.grid.MoveEquipItemIntoContainerPacket;
import syvilor.network.grid.MovePocketItemIntoContainerPacket;
import syvilor.network.grid.MovePouchItemIntoContainerPacket;
import syvilor.network.grid.MoveRigItemIntoContainerPacket;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Stateless holder of static methods; the private constructor blocks instantiation.
 */
public class ContainerDropHelper {
    private ContainerDropHelper() {}

    /**
     * A null slot is never a valid swap. Otherwise the answer comes from
     * EquipmentCompatibility.canEquip, checked against the current client character and the slot's
     * type.
     */
    public static boolean isValidEquipSwap(CharacterSlot slot, PlacedItem item) {
        if (slot == null) return false;
        return EquipmentCompatibility.canEquip(ClientPlayerData.getCharacter(), slot.type(), item);
    }

    /** Returns true if the given equipment slot currently holds anything. */
    public static boolean isWorn(EquipmentSlotType type) {
        // getSlot may yield null, so a missing slot and an empty one both count as not worn.
        EquipmentSlotData d = ClientPlayerData.getCharacter().getSlot(type);
        return d != null && !d.isEmpty();
    }

    /**
     * Looks up the item at (x, y) in the grid of the given host zone
     * (rig/backpack/pouch), using the passed {@link StashHoverDetector}
     * for client-side inventory access. Returns the {@link PlacedItem}
     * if its ItemStack is a container, otherwise null.
     */
    public static PlacedItem getNestedContainerAt(StashHoverDetector hoverDetector, String hostZone, int x, int y) {
        // The zone string must be exactly "RIG", "BACKPACK" or "POUCH"; any other value gives no
        // inventory and the method returns null. The detector's getters may also return null, and
        // that case is handled by the same check below.
        GridInventory inv = switch (hostZone) {
            case "RIG"      -> hoverDetector.getRigInventoryClient();
            case "BACKPACK" -> hoverDetector.getBackpackInventoryClient();
            case "POUCH"    -> hoverDetector.getPouchInventoryClient();
            default         -> null;
        };
        if (inv == null) return null;

        var item = inv.getItemAt(x, y);
        // An empty cell yields null before the stack is read.
        if (item == null) return null;
        var stack = item.getItem().getStack();
        // Non-container items also yield null, so a non-null result can be used directly as a
        // container drop target.
        if (GroundContainerUtil.isContainer(stack)) return item;
        return null;
    }

    // ------------------------------------------------------------------
    // Container-placement helpers (auto-place into the container item lying at containerX,
    // containerY in the worn target zone's grid)
    // ------------------------------------------------------------------

    public static boolean autoPlaceFromPocket(EquipmentSlotType targetSlotType, int pocketSlotIdx,
            int containerX, int containerY, PlacedItem item) {
        // The packet carries the dragged item's current orientation. Every packet in these helpers
        // passes the same trailing -1 and BlockPos.ZERO arguments.
        boolean rotated = item.getItem().isRotated();
        // At most one branch can match because targetSlotType equals only one type. For example, a
        // BACKPACK target with no backpack worn skips all three branches and returns false without
        // sending anything.
        if (targetSlotType == EquipmentSlotType.TACTICAL_RIG && isWorn(EquipmentSlotType.TACTICAL_RIG)) {
            PacketDistributor.sendToServer(
                    new MovePocketItemIntoContainerPacket(pocketSlotIdx, "RIG", containerX, containerY, rotated, -1, BlockPos.ZERO));
            return true;
        }
        if (targetSlotType == EquipmentSlotType.BACKPACK && isWorn(EquipmentSlotType.BACKPACK)) {
            PacketDistributor.sendToServer(
                    new MovePocketItemIntoContainerPacket(pocketSlotIdx, "BACKPACK", containerX, containerY, rotated, -1, BlockPos.ZERO));
            return true;
        }
        if (targetSlotType == EquipmentSlotType.POUCH && isWorn(EquipmentSlotType.POUCH)) {
            PacketDistributor.sendToServer(
                    new MovePocketItemIntoContainerPacket(pocketSlotIdx, "POUCH", containerX, containerY, rotated, -1, BlockPos.ZERO));
            return true;
        }
        return false;
    }

    /**
     * Each branch also requires the source slot to differ from the target zone. An item taken from
     * the rig slot is therefore never sent into a container inside the rig grid, and that case
     * returns false.
     */
    public static boolean autoPlaceFromEquip(EquipmentSlotType sourceSlotType, EquipmentSlotType targetSlotType,
            int containerX, int containerY, PlacedItem item) {
        boolean rotated = item.getItem().isRotated();
        if (targetSlotType == EquipmentSlotType.TACTICAL_RIG && sourceSlotType != EquipmentSlotType.TACTICAL_RIG && isWorn(EquipmentSlotType.TACTICAL_RIG)) {
            PacketDistributor.sendToServer(
                    new MoveEquipItemIntoContainerPacket(sourceSlotType, "RIG", containerX, containerY, rotated, -1, BlockPos.ZERO));
            return true;
        }
        if (targetSlotType == EquipmentSlotType.BACKPACK && sourceSlotType != EquipmentSlotType.BACKPACK && isWorn(EquipmentSlotType.BACKPACK)) {
            PacketDistributor.sendToServer(
                    new MoveEquipItemIntoContainerPacket(sourceSlotType, "BACKPACK", containerX, containerY, rotated, -1, BlockPos.ZERO));
            return true;
        }
        if (targetSlotType == EquipmentSlotType.POUCH && sourceSlotType != EquipmentSlotType.POUCH && isWorn(EquipmentSlotType.POUCH)) {
            PacketDistributor.sendToServer(
                    new MoveEquipItemIntoContainerPacket(sourceSlotType, "POUCH", containerX, containerY, rotated, -1, BlockPos.ZERO));
            return true;
        }
        return false;
    }

    /**
     * Only BACKPACK and POUCH targets are handled, so a TACTICAL_RIG target returns false and the
     * caller must deal with a rig-to-rig move itself.
     */
    public static boolean autoPlaceFromRig(int rigX, int rigY, EquipmentSlotType targetSlotType,
            int containerX, int containerY, PlacedItem item) {
        boolean rotated = item.getItem().isRotated();
        if (targetSlotType == EquipmentSlotType.BACKPACK && isWorn(EquipmentSlotType.BACKPACK)) {
            PacketDistributor.sendToServer(
                    new MoveRigItemIntoContainerPacket(rigX, rigY, "BACKPACK", containerX, containerY, rotated, -1, BlockPos.ZERO));
            return true;
        }
        if (targetSlotType == EquipmentSlotType.POUCH && isWorn(EquipmentSlotType.POUCH)) {
            PacketDistributor.sendToServer(
                    new MoveRigItemIntoContainerPacket(rigX, rigY, "POUCH", containerX, containerY, rotated, -1, BlockPos.ZERO));
            return true;
        }
        return false;
    }

    /**
     * Only RIG and POUCH targets are handled; a BACKPACK target returns false.
     */
    public static boolean autoPlaceFromBackpack(int backpackX, int backpackY, EquipmentSlotType targetSlotType,
            int containerX, int containerY, PlacedItem item) {
        boolean rotated = item.getItem().isRotated();
        if (targetSlotType == EquipmentSlotType.TACTICAL_RIG && isWorn(EquipmentSlotType.TACTICAL_RIG)) {
            PacketDistributor.sendToServer(
                    new MoveBackpackItemIntoContainerPacket(backpackX, backpackY, "RIG", containerX, containerY, rotated, -1, BlockPos.ZERO));
            return true;
        }
        if (targetSlotType == EquipmentSlotType.POUCH && isWorn(EquipmentSlotType.POUCH)) {
            PacketDistributor.sendToServer(
                    new MoveBackpackItemIntoContainerPacket(backpackX, backpackY, "POUCH", containerX, containerY, rotated, -1, BlockPos.ZERO));
            return true;
        }
        return false;
    }

    /**
     * Only RIG and BACKPACK targets are handled; a POUCH target returns false.
     */
    public static boolean autoPlaceFromPouch(int pouchX, int pouchY, EquipmentSlotType targetSlotType,
            int containerX, int containerY, PlacedItem item) {
        boolean rotated = item.getItem().isRotated();
        if (targetSlotType == EquipmentSlotType.TACTICAL_RIG && isWorn(EquipmentSlotType.TACTICAL_RIG)) {
            PacketDistributor.sendToServer(
                    new MovePouchItemIntoContainerPacket(pouchX, pouchY, "RIG", containerX, containerY, rotated, -1, BlockPos.ZERO));
            return true;
        }
        if (targetSlotType == EquipmentSlotType.BACKPACK && isWorn(EquipmentSlotType.BACKPACK)) {
            PacketDistributor.sendToServer(
                    new MovePouchItemIntoContainerPacket(pouchX, pouchY, "BACKPACK", containerX, containerY, rotated, -1, BlockPos.ZERO));
            return true;
        }
        return false;
    }
}
