/*
 * Runs on the server to take the item out of one of the player's equipment slots and put it into
 * the equipped pouch's grid. After the slot and pouch are checked, the item is auto-placed or put
 * at the requested cell with the requested rotation; no merge with an occupied cell is tried. On
 * success the pouch grid is saved into its stack, and both the source slot and the pouch slot are
 * synced. The character is also broadcast to tracking players and a pickup sound plays.
 */
package syvilor.network.equipment.pouch;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerAutoPlace;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveEquipToPouchPacketHandler {

    public static void handle(MoveEquipToPouchPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            // The source slot comes straight from the packet, so any slot type can be named; the
            // POUCH case is refused further down.
            EquipmentSlotData equipment = character.getSlot(packet.slot());
            if (equipment == null || equipment.isEmpty()) return;

            EquipmentSlotData pouchSlot = character.getSlot(EquipmentSlotType.POUCH);
            if (pouchSlot == null || pouchSlot.isEmpty()) return;

            ItemStack pouchStack = pouchSlot.getItem().getItem().getStack();
            if (!(pouchStack.getItem() instanceof PouchItem pouchItem)) return;

            GridInventory pouchGrid = PouchUtils.getInventory(
                    pouchStack, pouchItem.getGridWidth(), pouchItem.getGridHeight(),
                    player.registryAccess());

            // If the PlacedItem is null, the request stops even though the slot reported itself
            // non-empty.
            PlacedItem item = equipment.getItem();
            if (item == null) return;
            // The pouch cannot be stored inside itself, and blocked items are refused.
            if (packet.slot() == EquipmentSlotType.POUCH
                    || PouchItem.isBlockedFromPouch(item.getItem().getStack())) return;

            // Auto-place
            if (packet.pouchX() == -1 && packet.pouchY() == -1) {
                int[] spot = ContainerAutoPlace.findSpot(pouchGrid, item.getItem());
                if (spot == null) return;
                // The emptied slot and the pouch grid share the same PlacedItem object: the slot
                // is cleared, then the item is repositioned and inserted.
                equipment.setItem(null);
                item.setGridPosition(spot[0], spot[1]);
                pouchGrid.placeItem(item);

                PouchUtils.saveInventory(pouchStack, pouchGrid, player.registryAccess());
                CharacterSyncUtil.syncSlots(player, character, packet.slot(), EquipmentSlotType.POUCH);
                // Unlike the grid-only moves in this package, the whole character is also
                // broadcast to tracking players, since a worn slot was emptied.
                CharacterSyncUtil.broadcastToTrackers(player, character);
                ItemActionSounds.pickup(player, item.getItem().getStack());
                return;
            }

            // Apply rotation
            if (packet.rotated() != item.getItem().isRotated()) {
                item.getItem().rotate();
            }

            // Returning here, before the slot is cleared, leaves the item equipped when the cells
            // don't fit.
            if (!pouchGrid.canPlace(item.getItem(), packet.pouchX(), packet.pouchY())) return;
            equipment.setItem(null);
            item.setGridPosition(packet.pouchX(), packet.pouchY());
            pouchGrid.placeItem(item);

            PouchUtils.saveInventory(pouchStack, pouchGrid, player.registryAccess());
            CharacterSyncUtil.syncSlots(player, character, packet.slot(), EquipmentSlotType.POUCH);
            CharacterSyncUtil.broadcastToTrackers(player, character);
            ItemActionSounds.pickup(player, item.getItem().getStack());
        });
    }
}
