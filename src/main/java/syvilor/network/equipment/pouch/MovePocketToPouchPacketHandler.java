/*
 * Moves one item from a pocket slot into the equipped pouch grid, on the server. The work is
 * queued with enqueueWork, and the pouch grid is rebuilt from the pouch stack. The handler then
 * takes one of three paths: auto-place when both coordinates are -1, merge when the target cell is
 * occupied, or placement at the requested cell. Each successful path writes the grid back into the
 * stack, syncs the pouch slot and the pockets, and plays a drop sound. Checks that fail simply
 * return.
 */
package syvilor.network.equipment.pouch;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerAutoPlace;
import syvilor.network.grid.ContainerSplit;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MovePocketToPouchPacketHandler {

    public static void handle(MovePocketToPouchPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            CharacterData data = player.getData(ModAttachments.CHARACTER.get());

            EquipmentSlotData pouchSlot = data.getSlot(EquipmentSlotType.POUCH);
            // With no pouch equipped there is no grid to drop into, so the request is ignored.
            if (pouchSlot == null || pouchSlot.isEmpty()) return;

            ItemStack pouchStack = pouchSlot.getItem().getItem().getStack();
            // The slot may hold something other than a PouchItem. The grid width and height come
            // from PouchItem, so any other item is refused.
            if (!(pouchStack.getItem() instanceof PouchItem pouchItem)) return;

            PocketInventory pockets = data.getPocketInventory();
            PlacedItem src = pockets.getItem(msg.pocketSlot());
            // A null result means the pocket slot is empty and there is nothing to move.
            if (src == null) return;

            // Items that isBlockedFromPouch reports are refused before the pouch grid is read.
            if (PouchItem.isBlockedFromPouch(src.getItem().getStack())) return;

            // The grid is built from the pouch stack using the pouch item's dimensions. Changes to
            // inv are only kept once saveInventory writes them back into pouchStack.
            GridInventory inv = PouchUtils.getInventory(pouchStack, pouchItem.getGridWidth(), pouchItem.getGridHeight(), player.registryAccess());
            // Clearing the pocket is wrapped as a Runnable so the merge path can hand it to
            // mergeRub instead of running it here.
            Runnable clearSrc = () -> pockets.setItem(msg.pocketSlot(), null);

            if (msg.pouchX() == -1 && msg.pouchY() == -1) {
                // (-1, -1): auto-place into the first free spot of the pouch grid.
                int[] spot = ContainerAutoPlace.findSpot(inv, src.getItem());
                // findSpot returns null when no cell fits, and then pocket and pouch stay
                // untouched. Otherwise spot[0] is used as x and spot[1] as y.
                if (spot == null) return;
                // The pocket is emptied first. The same PlacedItem object is then given its grid
                // position and passed to placeItem.
                clearSrc.run();
                src.setGridPosition(spot[0], spot[1]);
                inv.placeItem(src);
                // Saving must come after placement so the stored grid holds the item. The two
                // syncs then send the changed pouch slot and pocket contents to the client.
                PouchUtils.saveInventory(pouchStack, inv, player.registryAccess());
                CharacterSyncUtil.syncSlot(player, data, EquipmentSlotType.POUCH);
                CharacterSyncUtil.syncPockets(player, data);
                ItemActionSounds.drop(player, src.getItem().getStack());
                return;
            }

            PlacedItem target = inv.getItemAt(msg.pouchX(), msg.pouchY());

            if (target != null) {
                // Occupied pouch cell: try to rub (merge) the stacks; there is
                // no swap, so the drop does nothing unless they can merge.
                boolean merged = ContainerSplit.mergeRub(src, target, clearSrc);
                // Only a successful merge saves and syncs. When mergeRub returns false, the
                // handler returns without writing the grid.
                if (merged) {
                    PouchUtils.saveInventory(pouchStack, inv, player.registryAccess());
                    CharacterSyncUtil.syncSlot(player, data, EquipmentSlotType.POUCH);
                    CharacterSyncUtil.syncPockets(player, data);
                    ItemActionSounds.drop(player, src.getItem().getStack());
                }
                return;
            }

            // The client's rotated flag is applied before canPlace, so the fit is tested in the
            // orientation the client asked for.
            if (msg.rotated() != src.getItem().isRotated()) src.getItem().rotate();
            // If the item does not fit at the cell, the handler returns before the pocket is
            // cleared.
            if (!inv.canPlace(src.getItem(), msg.pouchX(), msg.pouchY())) return;

            // This follows the same order as the auto-place path: clear the pocket, reposition,
            // place, save, sync, then play the sound.
            clearSrc.run();
            src.setGridPosition(msg.pouchX(), msg.pouchY());
            inv.placeItem(src);
            PouchUtils.saveInventory(pouchStack, inv, player.registryAccess());
            CharacterSyncUtil.syncSlot(player, data, EquipmentSlotType.POUCH);
            CharacterSyncUtil.syncPockets(player, data);
            ItemActionSounds.drop(player, src.getItem().getStack());
        });
    }
}
