/*
 * Handles, on the server, a client request to move an item from the equipped pouch's grid into the
 * equipped tactical rig's grid. Both grids are rebuilt from their item stacks, and the source
 * entry is looked up by the packet's pouch coordinates. One of three paths then runs: auto-place
 * when the rig target is (-1, -1), a merge into an item already at the target cell, or placement
 * at the exact cell after rotation and layout checks. Each path that changes something saves both
 * grids back into their stacks, syncs both slots to the client and plays the drop sound; every
 * failed check returns before any save.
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
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerAutoPlace;
import syvilor.network.grid.ContainerSplit;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MovePouchToRigPacketHandler {
    public static void handle(MovePouchToRigPacket packet, IPayloadContext context) {
        // The body runs through enqueueWork, which schedules it on the main server thread, so the
        // player's attachment data and item stacks are touched on the thread that owns them.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            EquipmentSlotData pouchSlotData = character.getSlot(EquipmentSlotType.POUCH);
            // Both a pouch and a rig must be equipped; if either slot is missing or empty, the
            // request is dropped.
            if (pouchSlotData == null || pouchSlotData.isEmpty()) return;
            EquipmentSlotData rigSlot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
            if (rigSlot == null || rigSlot.isEmpty()) return;

            var pouchStack = pouchSlotData.getItem().getItem().getStack();
            // The pattern bindings supply the grid dimensions and the rig layout used below; a
            // stack of any other item type ends the request.
            if (!(pouchStack.getItem() instanceof PouchItem pouchItem)) return;
            var rigStack = rigSlot.getItem().getItem().getStack();
            if (!(rigStack.getItem() instanceof RigItem rig)) return;

            // These grids are read from the stacks' stored data, so changes reach the player only
            // through the saveInventory calls further down.
            GridInventory pouchInv = PouchUtils.getInventory(pouchStack, pouchItem.getGridWidth(), pouchItem.getGridHeight(), player.registryAccess());
            GridInventory rigInv = RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());

            // Resolve source from the inventory, not the wire — only the coords matter.
            PlacedItem entry = pouchInv.getItemAt(packet.pouchX(), packet.pouchY());
            // An empty pouch cell means there is nothing to move.
            if (entry == null) return;

            // Auto-place: caller passed (-1, -1); find a free spot using the rig layout.
            if (packet.rigX() == -1 && packet.rigY() == -1) {
                // Unlike a plain grid scan, this search gets the rig layout, so it only picks
                // cells the rig really has; null means no free spot fits the item.
                int[] spot = ContainerAutoPlace.findRigSpot(rigInv, rig.getLayout(), entry.getItem());
                if (spot == null) return;
                // The same PlacedItem instance moves between grids, and its position changes only
                // after it has left the pouch and before it enters the rig, so each grid sees the
                // coordinates that belong to it.
                pouchInv.removeItem(entry);
                entry.setGridPosition(spot[0], spot[1]);
                rigInv.placeItem(entry);

                // Both stacks are written back before the sync, so the one syncSlots call sends
                // the updated pouch and rig together.
                PouchUtils.saveInventory(pouchStack, pouchInv, player.registryAccess());
                RigUtils.saveInventory(rigStack, rigInv, player.registryAccess());
                CharacterSyncUtil.syncSlots(player, character,
                        EquipmentSlotType.POUCH, EquipmentSlotType.TACTICAL_RIG);

                ItemActionSounds.drop(player, entry.getItem().getStack());
                return;
            }

            PlacedItem occupant = rigInv.getItemAt(packet.rigX(), packet.rigY());
            // An item at the target cell turns the drop into a merge attempt rather than a swap;
            // if neither merge applies, nothing is saved.
            if (occupant != null) {
                // Stack-into-target: RUB-on-RUB first, then ammo.
                boolean merged = ContainerSplit.mergeRub(entry, occupant, () -> pouchInv.removeItem(entry));
                if (!merged) {
                    merged = ContainerSplit.mergeAmmo(entry, occupant, () -> pouchInv.removeItem(entry));
                }
                if (merged) {
                    PouchUtils.saveInventory(pouchStack, pouchInv, player.registryAccess());
                    RigUtils.saveInventory(rigStack, rigInv, player.registryAccess());
                    CharacterSyncUtil.syncSlots(player, character, EquipmentSlotType.POUCH, EquipmentSlotType.TACTICAL_RIG);
                    ItemActionSounds.drop(player, entry.getItem().getStack());
                }
                return;
            }

            // The entry is flipped to the client's requested orientation first, so getWidth and
            // getHeight below describe the footprint the client showed.
            if (packet.rotated() != entry.getItem().isRotated()) entry.getItem().rotate();
            // The footprint must lie inside the rig's layout; for example, a 2x1 item at (3, 0)
            // needs both (3, 0) and (4, 0) to be layout cells. canPlace then judges it against the
            // rig grid's current contents.
            if (!RigUtils.fitsInLayout(rig.getLayout(), packet.rigX(), packet.rigY(), entry.getItem().getWidth(), entry.getItem().getHeight())) return;
            if (!rigInv.canPlace(entry.getItem(), packet.rigX(), packet.rigY())) return;

            pouchInv.removeItem(entry);
            entry.setGridPosition(packet.rigX(), packet.rigY());
            rigInv.placeItem(entry);

            PouchUtils.saveInventory(pouchStack, pouchInv, player.registryAccess());
            RigUtils.saveInventory(rigStack, rigInv, player.registryAccess());
            CharacterSyncUtil.syncSlots(player, character, EquipmentSlotType.POUCH, EquipmentSlotType.TACTICAL_RIG);

            ItemActionSounds.drop(player, entry.getItem().getStack());
        });
    }
}
