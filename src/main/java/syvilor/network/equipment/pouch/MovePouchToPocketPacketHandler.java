/*
 * Moves one item from a cell of the equipped pouch grid into a numbered pocket slot, on the
 * server. There is no auto-place path, so the pocket slot is used as given. fitsIn is checked
 * before the slot's contents are read. An occupied pocket then tries mergeRub and then mergeAmmo,
 * while an empty pocket also requires canPlaceIn. Success saves the pouch grid, syncs the pouch
 * slot and the pockets, and plays a drop sound.
 */
package syvilor.network.equipment.pouch;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerSplit;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MovePouchToPocketPacketHandler {

    public static void handle(MovePouchToPocketPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            CharacterData data = player.getData(ModAttachments.CHARACTER.get());

            EquipmentSlotData pouchSlot = data.getSlot(EquipmentSlotType.POUCH);
            if (pouchSlot == null || pouchSlot.isEmpty()) return;

            ItemStack pouchStack = pouchSlot.getItem().getItem().getStack();
            if (!(pouchStack.getItem() instanceof PouchItem pouchItem)) return;

            GridInventory pouchInv = PouchUtils.getInventory(pouchStack, pouchItem.getGridWidth(), pouchItem.getGridHeight(), player.registryAccess());
            PlacedItem source = pouchInv.getItemAt(msg.pouchX(), msg.pouchY());
            // A null result means the named pouch cell is empty.
            if (source == null) return;

            // fitsIn is a static check on the slot number and the item. It runs before the
            // occupied test, so even a merge needs the item to fit that slot.
            if (!PocketInventory.fitsIn(msg.pocketSlot(), source.getItem())) return;

            PocketInventory pockets = data.getPocketInventory();
            PlacedItem target = pockets.getItem(msg.pocketSlot());

            if (target != null) {
                // Occupied pocket slot: try rub (merge), then ammo-fill; there
                // is no swap, so the drop does nothing unless they can merge.
                Runnable removeSrc = () -> pouchInv.removeItem(source);
                boolean merged = ContainerSplit.mergeRub(source, target, removeSrc);
                // mergeAmmo is tried only after mergeRub fails.
                if (!merged) merged = ContainerSplit.mergeAmmo(source, target, removeSrc);
                // Only a successful merge saves and syncs; otherwise the pouch grid is not
                // written.
                if (merged) {
                    PouchUtils.saveInventory(pouchStack, pouchInv, player.registryAccess());
                    CharacterSyncUtil.syncSlot(player, data, EquipmentSlotType.POUCH);
                    CharacterSyncUtil.syncPockets(player, data);
                    ItemActionSounds.drop(player, source.getItem().getStack());
                }
                return;
            }

            // canPlaceIn is checked only in the empty-slot case, after the merge branch has
            // already returned.
            if (!PocketInventory.canPlaceIn(msg.pocketSlot(), source.getItem().getStack())) return;

            // The pocket receives the same PlacedItem with no new grid position, because pockets
            // are addressed by slot number rather than by x and y.
            pouchInv.removeItem(source);
            pockets.setItem(msg.pocketSlot(), source);

            // The pockets come from CharacterData, so only the pouch grid needs saving into its
            // stack. syncPockets sends the pocket change.
            PouchUtils.saveInventory(pouchStack, pouchInv, player.registryAccess());
            CharacterSyncUtil.syncSlot(player, data, EquipmentSlotType.POUCH);
            CharacterSyncUtil.syncPockets(player, data);
            ItemActionSounds.drop(player, source.getItem().getStack());
        });
    }
}
