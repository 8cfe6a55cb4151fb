/*
 * Runs on the server to reposition an item inside the equipped pouch's own grid. It finds the item
 * at the from cell. If a different item occupies the to cell, only a rub merge is tried; there is
 * no ammo merge, unlike the cross-container handlers. Otherwise the item is rotated as requested,
 * lifted out and placed at the new cell. The grid is then saved into the pouch stack and the pouch
 * slot synced.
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
import syvilor.network.grid.ContainerSplit;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveInsidePouchPacketHandler {

    public static void handle(MoveInsidePouchPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            EquipmentSlotData pouchSlot = character.getSlot(EquipmentSlotType.POUCH);
            if (pouchSlot == null || pouchSlot.isEmpty()) return;

            ItemStack pouchStack = pouchSlot.getItem().getItem().getStack();
            if (!(pouchStack.getItem() instanceof PouchItem pouchItem)) return;

            GridInventory pouchGrid = PouchUtils.getInventory(
                    pouchStack, pouchItem.getGridWidth(), pouchItem.getGridHeight(),
                    player.registryAccess());

            PlacedItem item = pouchGrid.getItemAt(packet.fromX(), packet.fromY());
            if (item == null) return;

            // Check rub combine on a different item at the target cell
            PlacedItem target = pouchGrid.getItemAt(packet.toX(), packet.toY());
            // The target equals the item when the destination lies on the item's own cells, for
            // example shifting a two-cell item by one cell. That case falls through to a normal
            // move.
            if (target != null && target != item) {
                boolean merged = ContainerSplit.mergeRub(item, target, () -> pouchGrid.removeItem(item));
                if (merged) {
                    PouchUtils.saveInventory(pouchStack, pouchGrid, player.registryAccess());
                    CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.POUCH);
                    ItemActionSounds.drop(player, item.getItem().getStack());
                }
                return;
            }

            // Apply rotation
            if (packet.rotated() != item.getItem().isRotated()) {
                item.getItem().rotate();
            }

            // Move
            if (!pouchGrid.canPlaceIgnoring(item.getItem(), packet.toX(), packet.toY(), item)) return;
            // The item is removed before placeItem so its old cells don't block it. If placement
            // still fails, it is put back at the from cell and nothing is saved, though any
            // rotation already applied stays on the object.
            pouchGrid.removeItem(item);
            item.setGridPosition(packet.toX(), packet.toY());
            if (!pouchGrid.placeItem(item)) {
                item.setGridPosition(packet.fromX(), packet.fromY());
                pouchGrid.placeItem(item);
                return;
            }
            PouchUtils.saveInventory(pouchStack, pouchGrid, player.registryAccess());
            CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.POUCH);
            ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }
}
