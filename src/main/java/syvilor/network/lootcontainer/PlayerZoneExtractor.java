/*
 * Moves a single item out of a character's equipment slots, pockets or worn gear grids, and can
 * put it back where it was. extractFromPlayer removes the item and returns its stack.
 * restoreToPlayer takes the same zone, x and y and places the stack there again. Rig, backpack and
 * pouch zones go through gearGrid, which reads the worn item's grid. They are written back through
 * GearGrid.save, because the grid is a separate object from the worn stack. The pair only reverses
 * cleanly if the cell is still free when restoreToPlayer is called.
 */
package syvilor.network.lootcontainer;

import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Takes an item out of one zone of a character (a player's own or a corpse snapshot) and puts it
 * back at the same place when the caller cannot use it. Zones: EQUIP (x = slot ordinal), POCKET
 * (x = pocket slot), RIG / BACKPACK / POUCH (x, y = cell inside the worn gear). Only the data is
 * changed; syncing is left to the caller.
 */
public class PlayerZoneExtractor {

    /**
     * Removes the item at the given zone cell and returns its stack. Returns EMPTY, with nothing
     * changed, for an empty cell, an unknown zone or missing gear.
     */
    public static ItemStack extractFromPlayer(CharacterData character, ServerPlayer player,
                                              String zone, int x, int y) {
        // In EQUIP, x is the ordinal of EquipmentSlotType and y is not used.
        if ("EQUIP".equals(zone)) {
            EquipmentSlotData slot = equipSlot(character, x);
            if (slot == null || slot.isEmpty()) return ItemStack.EMPTY;
            ItemStack stack = slot.getItem().getItem().getStack();
            // Clearing the slot to null is what counts as empty here. restoreToPlayer depends on
            // isEmpty to refuse a slot that has been filled again.
            slot.setItem(null);
            return stack;
        }

        if ("POCKET".equals(zone)) {
            PocketInventory pockets = character.getPocketInventory();
            // In POCKET, y is not used. An out-of-range index returns EMPTY instead of failing
            // inside getItem.
            if (x < 0 || x >= pockets.size()) return ItemStack.EMPTY;
            PlacedItem placed = pockets.getItem(x);
            if (placed == null) return ItemStack.EMPTY;
            pockets.removeItem(x);
            return placed.getItem().getStack();
        }

        GearGrid gear = gearGrid(character, player, zone);
        if (gear == null) return ItemStack.EMPTY;
        // getItemAt returns the item that covers the cell, so any cell of a multi-cell item takes
        // out the whole item.
        PlacedItem placed = gear.inventory().getItemAt(x, y);
        if (placed == null) return ItemStack.EMPTY;
        gear.inventory().removeItem(placed);
        // Without this save, the removal would only change the grid object and not the worn stack.
        gear.save(player);
        return placed.getItem().getStack();
    }

    /**
     * Puts a stack taken by extractFromPlayer back at the cell it came from, trying it unrotated
     * and then rotated. Returns false when the cell can no longer take it.
     */
    public static boolean restoreToPlayer(CharacterData character, ServerPlayer player,
                                          String zone, int x, int y, ItemStack stack) {
        // An empty stack has nothing to restore, so it is refused rather than placed as an empty
        // item.
        if (stack.isEmpty()) return false;
        // The footprint is looked up again from the stack, so any rotation the item had before
        // extraction is lost. That is why both orientations are tried below.
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack);
        GridItem gridItem = new GridItem(stack, size.width(), size.height());

        if ("EQUIP".equals(zone)) {
            EquipmentSlotData slot = equipSlot(character, x);
            // An occupied slot is refused, never overwritten, so an item worn in the meantime is
            // never lost.
            if (slot == null || !slot.isEmpty()) return false;
            // Equipment and pocket slots hold exactly one item, so it sits at 0,0.
            slot.setItem(new PlacedItem(gridItem, 0, 0));
            return true;
        }

        if ("POCKET".equals(zone)) {
            PocketInventory pockets = character.getPocketInventory();
            if (x < 0 || x >= pockets.size() || pockets.getItem(x) != null) return false;
            pockets.setItem(x, new PlacedItem(gridItem, 0, 0));
            return true;
        }

        GearGrid gear = gearGrid(character, player, zone);
        if (gear == null) return false;
        GridInventory inv = gear.inventory();
        if (!inv.canPlace(gridItem, x, y)) {
            // rotate changes gridItem itself, so the item is placed in the rotated orientation
            // that fitted. For example, a 2-wide by 1-high item blocked at the grid's right edge
            // can still fit as 1 by 2.
            gridItem.rotate();
            if (!inv.canPlace(gridItem, x, y)) return false;
        }
        inv.placeItem(new PlacedItem(gridItem, x, y));
        gear.save(player);
        return true;
    }

    /**
     * Turns a numeric ordinal into a slot. It returns null for out-of-range values instead of
     * throwing.
     */
    private static EquipmentSlotData equipSlot(CharacterData character, int ordinal) {
        EquipmentSlotType[] types = EquipmentSlotType.values();
        if (ordinal < 0 || ordinal >= types.length) return null;
        return character.getSlot(types[ordinal]);
    }

    /** The grid of the worn rig, backpack or pouch, together with the stack it is saved into. */
    private record GearGrid(ItemStack stack, GridInventory inventory) {
        /**
         * The stack is always one of the three kinds, because gearGrid only builds a GearGrid for
         * those. Any other item would be left unsaved without an error.
         */
        void save(ServerPlayer player) {
            if (stack.getItem() instanceof RigItem) {
                RigUtils.saveInventory(stack, inventory, player.registryAccess());
            } else if (stack.getItem() instanceof BackpackItem) {
                BackpackUtils.saveInventory(stack, inventory, player.registryAccess());
            } else if (stack.getItem() instanceof PouchItem) {
                PouchUtils.saveInventory(stack, inventory, player.registryAccess());
            }
        }
    }

    private static GearGrid gearGrid(CharacterData character, ServerPlayer player, String zone) {
        // Any zone other than these three, including EQUIP or POCKET misspelled, maps to null and
        // so to "nothing changed".
        EquipmentSlotType slotType = switch (zone) {
            case "RIG" -> EquipmentSlotType.TACTICAL_RIG;
            case "BACKPACK" -> EquipmentSlotType.BACKPACK;
            case "POUCH" -> EquipmentSlotType.POUCH;
            default -> null;
        };
        if (slotType == null) return null;

        EquipmentSlotData slot = character.getSlot(slotType);
        if (slot == null || slot.isEmpty()) return null;
        ItemStack stack = slot.getItem().getItem().getStack();

        // Each gear kind reads its grid through its own utils class, using the item's own width
        // and height.
        if (stack.getItem() instanceof RigItem rig) {
            return new GearGrid(stack, RigUtils.getInventory(stack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess()));
        }
        if (stack.getItem() instanceof BackpackItem bp) {
            return new GearGrid(stack, BackpackUtils.getInventory(stack, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess()));
        }
        if (stack.getItem() instanceof PouchItem pouch) {
            return new GearGrid(stack, PouchUtils.getInventory(stack, pouch.getGridWidth(), pouch.getGridHeight(), player.registryAccess()));
        }
        // An item in the slot that is none of the three kinds has no grid and is treated as
        // missing gear.
        return null;
    }
}
