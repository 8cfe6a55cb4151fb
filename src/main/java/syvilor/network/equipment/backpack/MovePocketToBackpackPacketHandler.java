/*
 * Runs on the server thread to move an item from one of the character's pocket slots into the
 * equipped backpack's grid. There are three paths: auto-placement when both target coordinates are
 * -1, a Rub merge when the target cell holds an item, and placement at the chosen cell. Each
 * successful path saves the grid back to the backpack stack. It then syncs both the backpack slot
 * and the pockets, since both containers changed.
 */
package syvilor.network.equipment.backpack;

import syvilor.attachments.ModAttachments;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerAutoPlace;
import syvilor.network.grid.ContainerSplit;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server: move OR merge a pocket item into a backpack grid. */
public class MovePocketToBackpackPacketHandler {

    public static void handle(MovePocketToBackpackPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            var character = player.getData(ModAttachments.CHARACTER);

            EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
            if (slot == null || slot.isEmpty()) return;

            PocketInventory pocketInv = character.getPocketInventory();
            PlacedItem item = pocketInv.getItem(packet.pocketSlot());
            // An empty pocket slot ends the request before the backpack is read.
            if (item == null) return;

            ItemStack backpackStack = slot.getItem().getItem().getStack();
            if (!(backpackStack.getItem() instanceof BackpackItem backpackItem)) return;

            GridInventory backpackInv = BackpackUtils.getInventory(backpackStack,
                backpackItem.getGridWidth(), backpackItem.getGridHeight(), player.registryAccess());

            // Quick-move: auto-find spot
            if (packet.backpackX() == -1 && packet.backpackY() == -1) {
                int[] spot = ContainerAutoPlace.findSpot(backpackInv, item.getItem());
                if (spot == null) return;
                // The pocket slot is cleared only after a spot was found, so a full backpack
                // leaves the pocket untouched.
                pocketInv.removeItem(packet.pocketSlot());
                item.setGridPosition(spot[0], spot[1]);
                backpackInv.placeItem(item);
                BackpackUtils.saveInventory(backpackStack, backpackInv, player.registryAccess());
                CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
                CharacterSyncUtil.syncPockets(player, character);
                ItemActionSounds.drop(player, item.getItem().getStack());
                return;
            }

            // Check for merge
            PlacedItem target = backpackInv.getItemAt(packet.backpackX(), packet.backpackY());
            if (target != null) {
                // The callback clears the pocket slot by index; only Rub merging is tried for
                // pocket items.
                boolean merged = ContainerSplit.mergeRub(item, target,
                    () -> pocketInv.removeItem(packet.pocketSlot()));
                if (merged) {
                    BackpackUtils.saveInventory(backpackStack, backpackInv, player.registryAccess());
                    CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
                    CharacterSyncUtil.syncPockets(player, character);
                    ItemActionSounds.drop(player, item.getItem().getStack());
                }
                // An occupied target cell always ends the request here, so a pocket item is never
                // placed over another item.
                return;
            }

            // Normal placement
            if (packet.rotated() != item.getItem().isRotated()) item.getItem().rotate();
            if (!backpackInv.canPlace(item.getItem(), packet.backpackX(), packet.backpackY())) return;

            // Removal from the pocket waits until canPlace has accepted the target cell.
            pocketInv.removeItem(packet.pocketSlot());
            item.setGridPosition(packet.backpackX(), packet.backpackY());
            backpackInv.placeItem(item);

            // Both the backpack slot and the pockets are synced because the item left one
            // container and entered the other.
            BackpackUtils.saveInventory(backpackStack, backpackInv, player.registryAccess());
            CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
            CharacterSyncUtil.syncPockets(player, character);
            ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }
}
