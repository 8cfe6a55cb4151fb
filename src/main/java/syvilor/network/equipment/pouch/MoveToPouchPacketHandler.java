/*
 * Handles, on the server, a request to move an item from the player's stash grid into the equipped
 * pouch. It stops at once while the raid guard blocks stash access, then finds the stash entry by
 * the packet's stash coordinates and refuses items barred from pouches. Like the
 * equipment-to-equipment handlers, it auto-places for (-1, -1), merges with an occupant of the
 * target cell, or places at the exact cell. The stash is live attachment data rather than a stack,
 * so a success saves only the pouch stack, sends the whole serialized stash in a SyncStashPacket
 * and syncs the pouch slot alone. It also plays the pickup sound instead of the drop sound.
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
import syvilor.network.grid.ContainerSplit;
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.SyncStashPacket;
import syvilor.sounds.ItemActionSounds;
import syvilor.stash.StashData;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveToPouchPacketHandler {
    public static void handle(MoveToPouchPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            // Stash access is refused while the raid guard blocks it.
            if (RaidStashGuard.blocks(player)) return;
            // Character data gives the pouch slot, and stash data gives the source grid; both come
            // from the player's attachments.
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());

            EquipmentSlotData pouchSlotData = character.getSlot(EquipmentSlotType.POUCH);
            // Without an equipped pouch there is no destination.
            if (pouchSlotData == null || pouchSlotData.isEmpty()) return;

            // Resolve source from the stash, not the wire — only the coords matter.
            PlacedItem entry = stashData.getStash().getItemAt(packet.stashX(), packet.stashY());
            // An empty stash cell means there is nothing to move.
            if (entry == null) return;

            // Refuse items that may not be stored inside a pouch.
            if (PouchItem.isBlockedFromPouch(entry.getItem().getStack())) return;

            var pouchStack = pouchSlotData.getItem().getItem().getStack();
            if (!(pouchStack.getItem() instanceof PouchItem pouchItem)) return;
            // The pouch grid is rebuilt from its stack with the pouch item's dimensions, and is
            // persisted again only by saveInventory.
            GridInventory pouchInv = PouchUtils.getInventory(pouchStack, pouchItem.getGridWidth(), pouchItem.getGridHeight(), player.registryAccess());

            // Auto-place: caller passed (-1, -1) and we scan for a free spot.
            if (packet.pouchX() == -1 && packet.pouchY() == -1) {
                // findSpot scans the pouch grid for a free spot; null leaves the item in the
                // stash.
                int[] spot = ContainerAutoPlace.findSpot(pouchInv, entry.getItem());
                if (spot == null) return;
                // The entry is removed from the stash directly on the stash grid, with no separate
                // save step, and is then repositioned and placed into the pouch.
                stashData.getStash().removeItem(entry);
                entry.setGridPosition(spot[0], spot[1]);
                pouchInv.placeItem(entry);

                PouchUtils.saveInventory(pouchStack, pouchInv, player.registryAccess());
                // The client's stash view is refreshed by sending the full stash NBT, while the
                // pouch goes through the character slot sync.
                PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
                CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.POUCH);

                ItemActionSounds.pickup(player, entry.getItem().getStack());
                return;
            }

            // Explicit-target path — try merge, then rotation and placement.
            PlacedItem occupant = pouchInv.getItemAt(packet.pouchX(), packet.pouchY());
            if (occupant != null) {
                // Each merge helper gets a callback that removes the entry from the stash, so a
                // merge that consumes the entry can take it out of its source.
                boolean merged = ContainerSplit.mergeRub(entry, occupant, () -> stashData.getStash().removeItem(entry));
                if (!merged) {
                    merged = ContainerSplit.mergeAmmo(entry, occupant, () -> stashData.getStash().removeItem(entry));
                }
                if (merged) {
                    PouchUtils.saveInventory(pouchStack, pouchInv, player.registryAccess());
                    PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
                    CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.POUCH);
                    ItemActionSounds.pickup(player, entry.getItem().getStack());
                }
                return;
            }

            // The flip is remembered so it can be undone if placement is refused.
            boolean flipped = packet.rotated() != entry.getItem().isRotated();
            if (flipped) entry.getItem().rotate();
            if (!pouchInv.canPlace(entry.getItem(), packet.pouchX(), packet.pouchY())) {
                // Rotating back leaves the stash entry in its original orientation when the move
                // fails, since that entry stays in the stash grid.
                if (flipped) entry.getItem().rotate();
                return;
            }

            // The removal from the stash, the new position and the placement into the pouch run in
            // this order, so the same instance ends up only in the pouch, at the client's chosen
            // cell.
            stashData.getStash().removeItem(entry);
            entry.setGridPosition(packet.pouchX(), packet.pouchY());
            pouchInv.placeItem(entry);

            PouchUtils.saveInventory(pouchStack, pouchInv, player.registryAccess());
            PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
            CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.POUCH);

            ItemActionSounds.pickup(player, entry.getItem().getStack());
        });
    }
}
