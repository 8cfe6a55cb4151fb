/*
 * Server-side handling of MoveEquipToPocketPacket. On the main thread it takes the item out of the
 * named equipment slot and puts it into the requested pocket slot. This happens only if the slot
 * holds an item, the item fits that pocket, the pocket slot is empty and canPlaceIn accepts the
 * stack. After the move it resyncs the equipment slot and the pockets to the player, broadcasts
 * the character to trackers and plays a pickup sound.
 */
package syvilor.network.equipment.pocket;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveEquipToPocketPacketHandler {

    public static void handle(MoveEquipToPocketPacket packet, IPayloadContext context) {
        // The work is queued onto the server thread so the character attachment is not changed
        // from the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            EquipmentSlotData equipSlot = character.getSlot(packet.slot());
            // An unknown slot (null) or an empty one ends the request silently, with no sync sent.
            if (equipSlot == null || equipSlot.isEmpty()) return;

            PlacedItem item = equipSlot.getItem();
            if (item == null) return;

            // Check if item fits in target pocket slot
            if (!PocketInventory.fitsIn(packet.pocketSlot(), item.getItem())) return;

            // Check if target pocket slot is empty
            PocketInventory pocketInventory = character.getPocketInventory();
            if (pocketInventory.getItem(packet.pocketSlot()) != null) return;

            if (!PocketInventory.canPlaceIn(packet.pocketSlot(), item.getItem().getStack())) return;

            // The equipment slot is cleared and the pocket filled only after every check has
            // passed, so a rejected request leaves both untouched.
            equipSlot.setItem(null);
            pocketInventory.setItem(packet.pocketSlot(), item);

            // The owner receives both changed containers, and tracking players receive the
            // character because an equipment slot changed.
            CharacterSyncUtil.syncSlot(player, character, packet.slot());
            CharacterSyncUtil.syncPockets(player, character);
            CharacterSyncUtil.broadcastToTrackers(player, character);
            ItemActionSounds.pickup(player, item.getItem().getStack());
        });
    }
}
