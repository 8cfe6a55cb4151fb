/*
 * Runs on the server thread to move an item from one cell of the equipped backpack's grid to
 * another, or to merge it into a different item on the destination cell. The grid is loaded from
 * the backpack stack, changed, and saved back to the stack. The backpack slot is then re-synced to
 * the client. Only the backpack grid is read or changed.
 */
package syvilor.network.equipment.backpack;

import syvilor.attachments.ModAttachments;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerSplit;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server: move OR merge within a backpack's grid inventory. */
public class MoveInsideBackpackPacketHandler {

    public static void handle(MoveInsideBackpackPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            var character = player.getData(ModAttachments.CHARACTER);

            EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
            if (slot == null || slot.isEmpty()) return;

            ItemStack backpackStack = slot.getItem().getItem().getStack();
            if (!(backpackStack.getItem() instanceof BackpackItem backpackItem)) return;

            GridInventory backpackInv = BackpackUtils.getInventory(backpackStack,
                backpackItem.getGridWidth(), backpackItem.getGridHeight(), player.registryAccess());

            PlacedItem item = backpackInv.getItemAt(packet.fromX(), packet.fromY());
            if (item == null) return;

            // Check for another item at the destination to merge into
            PlacedItem targetAtDest = backpackInv.getItemAt(packet.toX(), packet.toY());
            // When the destination returns the moving item itself, for example when it is dropped
            // back on its own cell, the request is handled as a plain move rather than a merge
            // with itself.
            if (targetAtDest != null && targetAtDest != item) {
                Runnable onFull = () -> backpackInv.removeItem(item);
                // Only Rub merging is tried inside one backpack; ammo merging is not attempted on
                // this path.
                boolean merged = ContainerSplit.mergeRub(item, targetAtDest, onFull);
                if (merged) {
                    BackpackUtils.saveInventory(backpackStack, backpackInv, player.registryAccess());
                    CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
                    ItemActionSounds.drop(player, item.getItem().getStack());
                }
                // Any other item at the destination ends the request here, whether or not the
                // merge happened.
                return;
            }

            // Normal move
            if (packet.rotated() != item.getItem().isRotated()) item.getItem().rotate();
            // The moving item itself is passed to canPlaceIgnoring to be left out of the fit
            // check, so a move that overlaps the item's current cells can still pass.
            if (!backpackInv.canPlaceIgnoring(item.getItem(), packet.toX(), packet.toY(), item)) return;

            // The item is taken out before placeItem so its old cells are free when the new
            // position is placed.
            backpackInv.removeItem(item);
            item.setGridPosition(packet.toX(), packet.toY());
            // If placement fails anyway, the source position is restored and the item placed again
            // there, so it stays in the backpack grid.
            if (!backpackInv.placeItem(item)) {
                item.setGridPosition(packet.fromX(), packet.fromY());
                backpackInv.placeItem(item);
                return;
            }

            // The stack is only rewritten and synced after a successful move.
            BackpackUtils.saveInventory(backpackStack, backpackInv, player.registryAccess());
            CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
            ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }
}
