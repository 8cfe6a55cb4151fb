/*
 * Maps a client-side corpse location (zone plus coordinates) to the live ItemStack in a
 * CharacterData snapshot and to the render reference the client uses to read that cell. resolve
 * handles equipment slots, pockets, and cells inside the equipped rig or backpack. Only the nested
 * case needs a real save step, which re-encodes the decoded grid into the container stack.
 * renderRefFor turns the same zone and coordinates into the source names the client reads from the
 * synced snapshot.
 */
package syvilor.network.corpse;

import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Resolves a corpse-snapshot item handle (the weapon itself, or a weapon's
 * magazine) from a source zone + coords, plus persists edits back and maps the
 * zone to the client render source.
 *
 * <p>Returns null when the handle is invalid/empty.
 */
public class CorpseWeaponResolver {

    /** A resolved item in the corpse snapshot plus its persist-back step. */
    public record Handle(ItemStack stack, Runnable save) {
    }

    /**
     * Resolves a corpse handle. Valid srcZone values: EQUIP (srcX = slot ordinal),
     * POCKET (srcX = pocket slot), RIG / BACKPACK (srcX,srcY = cell inside the
     * equipped gear).
     * Mutating the returned stack edits the snapshot stack by reference; {@code save}
     * writes nested grid stacks back into their holder (the equipped rig/backpack).
     */
    public static Handle resolve(CharacterData corpseData, ServerPlayer player,
            String srcZone, int srcX, int srcY) {
        if ("EQUIP".equals(srcZone)) {
            // For EQUIP, srcX is the ordinal of the EquipmentSlotType enum, so it must fall within
            // the length of values().
            EquipmentSlotType[] slotTypes = EquipmentSlotType.values();
            if (srcX < 0 || srcX >= slotTypes.length) return null;
            EquipmentSlotData slot = corpseData.getSlot(slotTypes[srcX]);
            if (slot == null || slot.isEmpty()) return null;
            // The stack sits directly in an equipment slot with no container encoding around it,
            // so save has nothing to re-encode and is a no-op.
            return new Handle(slot.getItem().getItem().getStack(), () -> { });
        }

        if ("POCKET".equals(srcZone)) {
            PlacedItem placed = corpseData.getPocketInventory().getItem(srcX);
            if (placed == null) return null;
            // Pocket stacks also sit directly in the snapshot, so save is a no-op here as well.
            return new Handle(placed.getItem().getStack(), () -> { });
        }

        if ("RIG".equals(srcZone) || "BACKPACK".equals(srcZone)) {
            EquipmentSlotType slotType = "RIG".equals(srcZone)
                    ? EquipmentSlotType.TACTICAL_RIG : EquipmentSlotType.BACKPACK;
            EquipmentSlotData slot = corpseData.getSlot(slotType);
            if (slot == null || slot.isEmpty()) return null;

            // This is the stack of the equipped container whose encoded grid is decoded below.
            ItemStack containerStack = slot.getItem().getItem().getStack();
            GridInventory inv;
            if ("RIG".equals(srcZone)) {
                if (!(containerStack.getItem() instanceof RigItem rigItem)) return null;
                inv = RigUtils.getInventory(containerStack, rigItem.getGridWidth(),
                        rigItem.getGridHeight(), player.registryAccess());
            } else {
                if (!(containerStack.getItem() instanceof BackpackItem bpItem)) return null;
                inv = BackpackUtils.getInventory(containerStack, bpItem.getGridWidth(),
                        bpItem.getGridHeight(), player.registryAccess());
            }

            // If the given cell of the decoded grid holds no item, the result is null.
            PlacedItem placed = inv.getItemAt(srcX, srcY);
            if (placed == null) return null;

            final GridInventory finalInv = inv;
            // Encodes the whole decoded grid, including the returned item, back into the container
            // stack. Edits to the handle's stack reach the container's stored grid only after this
            // runs.
            Runnable save = () -> {
                if ("RIG".equals(srcZone)) {
                    RigUtils.saveInventory(containerStack, finalInv, player.registryAccess());
                } else {
                    BackpackUtils.saveInventory(containerStack, finalInv, player.registryAccess());
                }
            };
            return new Handle(placed.getItem().getStack(), save);
        }

        return null;
    }

    /**
     * The render source + exact id of a live corpse cell, so the client can read
     * the item from the synced corpse snapshot.
     */
    public record RenderRef(String source, int gridX, int gridY, int pocketSlot) {
    }

    /**
     * Render ref for a corpse cell. Valid srcZone values match
     * {@link #resolve}.
     */
    public static RenderRef renderRefFor(String srcZone, int srcX, int srcY) {
        // Every zone other than EQUIP and POCKET falls to the default. A value of -1 marks a field
        // that does not apply. For example, POCKET with srcX 2 gives (CORPSE_POCKET, -1, -1, 2),
        // and EQUIP with srcX 3 gives (CORPSE_EQUIP, 3, 0, -1).
        return switch (srcZone) {
            case "EQUIP" -> new RenderRef("CORPSE_EQUIP", srcX, 0, -1);
            case "POCKET" -> new RenderRef("CORPSE_POCKET", -1, -1, srcX);
            // RIG / BACKPACK → inside a corpse container, both map onto the shared
            // CORPSE_STORAGE_CELL source.
            default -> new RenderRef("CORPSE_STORAGE_CELL", srcX, srcY, -1);
        };
    }
}
