/*
 * Moves an item between two weapon slots on the server by swapping the contents of the two slots.
 * After the swap it sends the changed slots to the player, broadcasts the character to trackers
 * and plays a pickup sound for the moved item.
 */
package syvilor.network.equipment;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveEquipToEquipPacketHandler {

    public static void handle(MoveEquipToEquipPacket packet, IPayloadContext context) {
        // enqueueWork defers the mutation to the main server thread, so character data is not
        // touched from the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            EquipmentSlotType from = packet.from();
            EquipmentSlotType to = packet.to();

            if (from == to) return;
            if (from.getCategory() != EquipmentSlotType.Category.WEAPON
                    || to.getCategory() != EquipmentSlotType.Category.WEAPON) return;

            EquipmentSlotData fromSlot = character.getSlot(from);
            EquipmentSlotData toSlot   = character.getSlot(to);
            // An empty destination is allowed, in which case its empty contents are written back
            // into the source slot.
            if (fromSlot == null || toSlot == null || fromSlot.isEmpty()) return;

            PlacedItem movedItem   = fromSlot.getItem();
            PlacedItem swappedItem = toSlot.getItem();

            fromSlot.setItem(swappedItem);
            toSlot.setItem(movedItem);

            CharacterSyncUtil.syncSlots(player, character, from, to);
            CharacterSyncUtil.broadcastToTrackers(player, character);
            ItemActionSounds.pickup(player, movedItem.getItem().getStack());
        });
    }
}
