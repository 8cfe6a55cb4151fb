/*
 * Equips an item taken from a pocket slot on the server. Only stacks whose item is an
 * EquipmentItem that accepts the requested slot go further. The equip itself is delegated to
 * EquipmentService.equip, and the pocket slot is cleared only when that returns true. On success
 * the slot and pockets are synced, the character is broadcast to trackers and a pickup sound
 * plays.
 */
package syvilor.network.equipment.pocket;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.EquipmentItem;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.equipment.EquipmentService;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MovePocketToEquipPacketHandler {

    public static void handle(MovePocketToEquipPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            PocketInventory pocketInventory = character.getPocketInventory();

            PlacedItem item = pocketInventory.getItem(packet.pocketSlot());
            if (item == null) return;

            // The stack is read before the move so the pickup sound at the end can use it after
            // the pocket slot is cleared.
            ItemStack stack = item.getItem().getStack();
            Item rawItem = stack.getItem();

            // Items that are not equipment end the request with no change and no sync.
            if (rawItem instanceof EquipmentItem eqItem) {
                if (!eqItem.isValidForSlot(packet.slot())) return;

                // If equip returns false, the item stays in the pocket and nothing is synced.
                if (EquipmentService.equip(player, character, packet.slot(), item)) {
                    pocketInventory.removeItem(packet.pocketSlot());
                    CharacterSyncUtil.syncSlot(player, character, packet.slot());
                    CharacterSyncUtil.syncPockets(player, character);
                    CharacterSyncUtil.broadcastToTrackers(player, character);
                    ItemActionSounds.pickup(player, stack);
                }
            }
        });
    }
}
