/*
 * Runs on the server when a player moves an item from their equipped backpack into their equipped
 * pouch. Both slots must hold the right item kinds, and their grids are loaded from the two
 * stacks. The same PlacedItem is then moved or merged, and both grids are saved back into their
 * stacks. Finally both slots are synced to the player and a drop sound plays. Most checks return
 * early before either grid is modified.
 */
package syvilor.network.equipment.pouch;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerAutoPlace;
import syvilor.network.grid.ContainerSplit;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveBackpackToPouchPacketHandler {

    public static void handle(MoveBackpackToPouchPacket packet, IPayloadContext context) {
        // enqueueWork runs the body on the main server thread rather than the network thread,
        // where player attachment data is read and written.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            EquipmentSlotData backpackSlot = character.getSlot(EquipmentSlotType.BACKPACK);
            if (backpackSlot == null || backpackSlot.isEmpty()) return;

            EquipmentSlotData pouchSlot = character.getSlot(EquipmentSlotType.POUCH);
            if (pouchSlot == null || pouchSlot.isEmpty()) return;

            ItemStack backpackStack = backpackSlot.getItem().getItem().getStack();
            if (!(backpackStack.getItem() instanceof BackpackItem backpack)) return;

            ItemStack pouchStack = pouchSlot.getItem().getItem().getStack();
            if (!(pouchStack.getItem() instanceof PouchItem pouchItem)) return;

            // Grids are built from the stacks' stored data using each item's declared width and
            // height, and edits are written back only by the saveInventory calls below.
            GridInventory backpackGrid = BackpackUtils.getInventory(
                    backpackStack, backpack.getGridWidth(), backpack.getGridHeight(),
                    player.registryAccess());

            GridInventory pouchGrid = PouchUtils.getInventory(
                    pouchStack, pouchItem.getGridWidth(), pouchItem.getGridHeight(),
                    player.registryAccess());

            PlacedItem item = backpackGrid.getItemAt(packet.backpackX(), packet.backpackY());
            if (item == null) return;

            // Items the pouch refuses are rejected before any placement or merge is tried.
            if (PouchItem.isBlockedFromPouch(item.getItem().getStack())) return;

            // Auto-place
            if (packet.pouchX() == -1 && packet.pouchY() == -1) {
                // findSpot gives the chosen column and row as a two-element array, or null when
                // the pouch has no room. The item keeps its current rotation here, because the
                // rotated flag is applied only on the manual path below.
                int[] spot = ContainerAutoPlace.findSpot(pouchGrid, item.getItem());
                if (spot == null) return;
                backpackGrid.removeItem(item);
                item.setGridPosition(spot[0], spot[1]);
                pouchGrid.placeItem(item);

                // Both stacks are saved and both slots synced, because both grids changed.
                BackpackUtils.saveInventory(backpackStack, backpackGrid, player.registryAccess());
                PouchUtils.saveInventory(pouchStack, pouchGrid, player.registryAccess());
                CharacterSyncUtil.syncSlots(player, character, EquipmentSlotType.BACKPACK, EquipmentSlotType.POUCH);
                ItemActionSounds.drop(player, item.getItem().getStack());
                return;
            }

            // Check rub/ammo combine on target
            PlacedItem target = pouchGrid.getItemAt(packet.pouchX(), packet.pouchY());
            if (target != null) {
                // An item dropped on an occupied pouch cell never moves there; it can only be
                // combined. mergeRub is tried first and mergeAmmo only if that fails. Each merge
                // gets a callback that removes the source item from the backpack grid.
                boolean merged = ContainerSplit.mergeRub(item, target, () -> backpackGrid.removeItem(item));
                if (!merged) {
                    merged = ContainerSplit.mergeAmmo(item, target, () -> backpackGrid.removeItem(item));
                }
                if (merged) {
                    BackpackUtils.saveInventory(backpackStack, backpackGrid, player.registryAccess());
                    PouchUtils.saveInventory(pouchStack, pouchGrid, player.registryAccess());
                    CharacterSyncUtil.syncSlots(player, character, EquipmentSlotType.BACKPACK, EquipmentSlotType.POUCH);
                    ItemActionSounds.drop(player, item.getItem().getStack());
                }
                // An occupied target ends the request whether or not a merge happened; with no
                // merge, nothing is saved or synced.
                return;
            }

            // Apply rotation
            if (packet.rotated() != item.getItem().isRotated()) {
                item.getItem().rotate();
            }
            // Plain canPlace is enough here, because the item is not yet in the pouch grid and has
            // no cells there that need ignoring.
            if (!pouchGrid.canPlace(item.getItem(), packet.pouchX(), packet.pouchY())) return;

            backpackGrid.removeItem(item);
            item.setGridPosition(packet.pouchX(), packet.pouchY());
            pouchGrid.placeItem(item);

            BackpackUtils.saveInventory(backpackStack, backpackGrid, player.registryAccess());
            PouchUtils.saveInventory(pouchStack, pouchGrid, player.registryAccess());
            CharacterSyncUtil.syncSlots(player, character, EquipmentSlotType.BACKPACK, EquipmentSlotType.POUCH);
            ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }
}
