/*
 * Maps a zone string to a Host that pairs a live GridInventory with a save callback. Callers
 * change the grid first and then run save, which writes the grid back to its owner and syncs the
 * client. Rig, backpack and pouch grids are read from the stack in the matching equipment slot,
 * and their save writes to that same stack. The stash save does nothing, and the pocket zone
 * builds a temporary grid whose save copies each cell back into the pockets. Null comes back for
 * an unknown zone, an empty slot, an item of the wrong type, or the stash inside a raid dimension.
 */
package syvilor.network.grid;

import syvilor.character.CharacterData;
import syvilor.event.RaidGameplayEvents;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.stash.StashData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Resolves a server-side container identifier (zone string + context) into
 * the live GridInventory, so move handlers can operate between any two
 * player-side zones.
 *
 * Zones:
 * <ul>
 *   <li>{@code STASH}     — player's stash (not available in raid dimensions)</li>
 *   <li>{@code RIG}       — tactical rig in TACTICAL_RIG slot</li>
 *   <li>{@code BACKPACK}  — backpack in BACKPACK slot</li>
 *   <li>{@code POUCH}     — pouch in POUCH slot</li>
 *   <li>{@code POCKET}    — synthetic 4×1 grid over the 7 pocket sub-slots</li>
 * </ul>
 */
public class ContainerHostResolver {

    /**
     * The save callback captures the stack and grid it was built from, so it has to run on the
     * same Host after the grid changes. Without it, the changes are never written into the item
     * stack and the client never gets a slot sync.
     */
    public record Host(GridInventory inventory, Runnable save) {}

    /** Resolve container by zone only — for STASH/RIG/BACKPACK/POUCH/POCKET. Returns null if not present. */
    public static Host resolve(ServerPlayer player, CharacterData character, StashData stashData, String zone) {
        // Only the five zone names below are handled, and matching is exact and case-sensitive.
        switch (zone) {
            case "STASH" -> {
                // Stash access is refused inside a raid dimension, and also when no StashData was
                // passed.
                if (RaidGameplayEvents.isRaidDimension(player.level()) || stashData == null) return null;
                GridInventory inv = stashData.getStash();
                // The save is a no-op because the grid is the StashData's own object, so callers
                // have to sync the stash to the client themselves.
                return new Host(inv, () -> {});
            }
            case "RIG" -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (slot == null || slot.isEmpty()) return null;
                ItemStack stack = slot.getItem().getItem().getStack();
                // This type check stops a non-rig stack in the rig slot from being opened, and the
                // rig's grid size comes from the item itself.
                if (!(stack.getItem() instanceof RigItem rig)) return null;
                GridInventory inv = RigUtils.getInventory(stack, rig.getGridWidth(), rig.getGridHeight(),
                        player.registryAccess());
                return new Host(inv, () -> {
                    // The stack is written before syncSlot, so the slot sync sends the updated
                    // contents.
                    RigUtils.saveInventory(stack, inv, player.registryAccess());
                    CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
                });
            }
            case "BACKPACK" -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
                if (slot == null || slot.isEmpty()) return null;
                ItemStack stack = slot.getItem().getItem().getStack();
                if (!(stack.getItem() instanceof BackpackItem backpack)) return null;
                GridInventory inv = BackpackUtils.getInventory(stack, backpack.getGridWidth(), backpack.getGridHeight(),
                        player.registryAccess());
                return new Host(inv, () -> {
                    BackpackUtils.saveInventory(stack, inv, player.registryAccess());
                    CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
                });
            }
            case "POUCH" -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.POUCH);
                if (slot == null || slot.isEmpty()) return null;
                ItemStack stack = slot.getItem().getItem().getStack();
                if (!(stack.getItem() instanceof PouchItem pouch)) return null;
                GridInventory inv = PouchUtils.getInventory(stack, pouch.getGridWidth(), pouch.getGridHeight(),
                        player.registryAccess());
                return new Host(inv, () -> {
                    PouchUtils.saveInventory(stack, inv, player.registryAccess());
                    CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.POUCH);
                });
            }
            case "POCKET" -> {
                PocketInventory pockets = character.getPocketInventory();
                // The grid is seven cells wide and one high, one column per pocket index, so the
                // item in pocket 3 sits at (3,0).
                GridInventory inv = new GridInventory(7, 1);
                for (int i = 0; i < 7; i++) {
                    PlacedItem pi = pockets.getItem(i);
                    if (pi != null) {
                        // Pin item at its pocket index so positions survive.
                        inv.placeItem(new PlacedItem(pi.getItem(), i, 0));
                    }
                }
                // All seven pockets are rewritten on save, so a cell that is now empty sets null
                // and clears its pocket.
                return new Host(inv, () -> {
                    // Re-sync pocket slots 0..6 from the GridInventory.
                    for (int i = 0; i < 7; i++) {
                        pockets.setItem(i, inv.getItemAt(i, 0));
                    }
                    CharacterSyncUtil.syncPockets(player, character);
                });
            }
            // Any other name gives null, including CONTAINER and corpse zones, which the move
            // handler routes to its other resolvers first.
            default -> { return null; }
        }
    }
}
