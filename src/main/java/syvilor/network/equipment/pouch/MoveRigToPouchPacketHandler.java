/*
 * Handles, on the server, a request to move an item from the equipped tactical rig's grid into the
 * equipped pouch's grid. The layout mirrors the pouch-to-rig handler: both grids are rebuilt from
 * their stacks, the source entry is found at the packet's rig coordinates, and the move then goes
 * to auto-place, a merge with an occupant, or an exact placement. Items barred from pouches are
 * refused before any of these paths, so the bar also covers merges. Successful paths save both
 * stacks, sync both slots and play the drop sound.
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

public class MoveRigToPouchPacketHandler {
    public static void handle(MoveRigToPouchPacket packet, IPayloadContext context) {
        // Runs on the main server thread through enqueueWork, like the other move handlers.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            EquipmentSlotData rigSlot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
            // Either slot being empty ends the request before any grid is read.
            if (rigSlot == null || rigSlot.isEmpty()) return;
            EquipmentSlotData pouchSlotData = character.getSlot(EquipmentSlotType.POUCH);
            if (pouchSlotData == null || pouchSlotData.isEmpty()) return;

            var rigStack = rigSlot.getItem().getItem().getStack();
            if (!(rigStack.getItem() instanceof RigItem rig)) return;
            var pouchStack = pouchSlotData.getItem().getItem().getStack();
            if (!(pouchStack.getItem() instanceof PouchItem pouchItem)) return;

            // Each grid is sized from its own item, and edits persist only through the
            // saveInventory calls below.
            GridInventory rigInv = RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
            GridInventory pouchInv = PouchUtils.getInventory(pouchStack, pouchItem.getGridWidth(), pouchItem.getGridHeight(), player.registryAccess());

            PlacedItem entry = rigInv.getItemAt(packet.rigX(), packet.rigY());
            // No item at the rig cell means there is nothing to move.
            if (entry == null) return;

            // Refuse items that may not be stored inside a pouch.
            if (PouchItem.isBlockedFromPouch(entry.getItem().getStack())) return;

            // For (-1, -1), the pouch is searched with findSpot, which takes no layout; only the
            // rig side uses a layout-aware search.
            if (packet.pouchX() == -1 && packet.pouchY() == -1) {
                int[] spot = ContainerAutoPlace.findSpot(pouchInv, entry.getItem());
                if (spot == null) return;
                // The entry leaves the rig before its position is rewritten, and only then is it
                // placed into the pouch at the found spot.
                rigInv.removeItem(entry);
                entry.setGridPosition(spot[0], spot[1]);
                pouchInv.placeItem(entry);

                RigUtils.saveInventory(rigStack, rigInv, player.registryAccess());
                PouchUtils.saveInventory(pouchStack, pouchInv, player.registryAccess());
                CharacterSyncUtil.syncSlots(player, character,
                        EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.POUCH);

                ItemActionSounds.drop(player, entry.getItem().getStack());
                return;
            }

            // An occupied target cell means a merge attempt, first with RUB-on-RUB and then with
            // ammo, never a swap; a failed merge returns without saving.
            PlacedItem occupant = pouchInv.getItemAt(packet.pouchX(), packet.pouchY());
            if (occupant != null) {
                // The merge helper receives the rig removal as a callback, so whether the source
                // entry vanishes is decided inside the merge.
                boolean merged = ContainerSplit.mergeRub(entry, occupant, () -> rigInv.removeItem(entry));
                if (!merged) {
                    merged = ContainerSplit.mergeAmmo(entry, occupant, () -> rigInv.removeItem(entry));
                }
                if (merged) {
                    RigUtils.saveInventory(rigStack, rigInv, player.registryAccess());
                    PouchUtils.saveInventory(pouchStack, pouchInv, player.registryAccess());
                    CharacterSyncUtil.syncSlots(player, character, EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.POUCH);
                    ItemActionSounds.drop(player, entry.getItem().getStack());
                }
                return;
            }

            // Rotation is matched to the client's request before canPlace, because the check uses
            // the entry's current orientation. The pouch target is checked only with canPlace,
            // with no layout test.
            if (packet.rotated() != entry.getItem().isRotated()) entry.getItem().rotate();
            if (!pouchInv.canPlace(entry.getItem(), packet.pouchX(), packet.pouchY())) return;

            rigInv.removeItem(entry);
            entry.setGridPosition(packet.pouchX(), packet.pouchY());
            pouchInv.placeItem(entry);

            // Rig then pouch are written back to their stacks, and both slots are then synced in
            // one call.
            RigUtils.saveInventory(rigStack, rigInv, player.registryAccess());
            PouchUtils.saveInventory(pouchStack, pouchInv, player.registryAccess());

            CharacterSyncUtil.syncSlots(player, character,
                    EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.POUCH);

            ItemActionSounds.drop(player, entry.getItem().getStack());
        });
    }
}
