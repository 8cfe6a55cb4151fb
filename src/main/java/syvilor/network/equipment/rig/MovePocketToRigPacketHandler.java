/*
 * Runs on the server to move an item from a pocket slot into the equipped rig's grid. It takes the
 * item by pocket index and loads the rig grid from the rig stack. It then either auto-places the
 * item, merges it into an item at the target cell, or places it at the requested cell. Each
 * successful change removes the item from the pocket, saves the rig grid back to its stack, and
 * syncs both the rig slot and the pockets.
 */
package syvilor.network.equipment.rig;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerAutoPlace;
import syvilor.network.grid.ContainerSplit;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MovePocketToRigPacketHandler {
    public static void handle(MovePocketToRigPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            EquipmentSlotData rig = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
            // Without an equipped rig there is nowhere to move into, so the request is ignored.
            if (rig == null || rig.isEmpty()) return;

            PocketInventory pocketInventory = character.getPocketInventory();
            // An empty pocket index makes the request a no-op.
            PlacedItem item = pocketInventory.getItem(packet.pocketSlot());
            if (item == null) return;

            ItemStack rigStack = rig.getItem().getItem().getStack();
            Item raw = rigStack.getItem();
            if (!(raw instanceof RigItem rigItem)) return;

            GridInventory rigInventory = RigUtils.getInventory(rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(), player.registryAccess());

            // For -1, -1, findRigSpot picks the cell and the requested rotation is not applied on
            // this path. A null result leaves the pocket unchanged.
            if (packet.rigX() == -1 && packet.rigY() == -1) {
                int[] spot = ContainerAutoPlace.findRigSpot(rigInventory, rigItem.getLayout(), item.getItem());
                if (spot == null) return;

                // The pocket is emptied before the item is placed into the rig grid and the rig
                // stack is saved.
                pocketInventory.removeItem(packet.pocketSlot());
                item.setGridPosition(spot[0], spot[1]);
                rigInventory.placeItem(item);
                RigUtils.saveInventory(rigStack, rigInventory, player.registryAccess());

                CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
                CharacterSyncUtil.syncPockets(player, character);
                ItemActionSounds.drop(player, item.getItem().getStack());
                return;
            }

            // An occupied target cell only allows mergeRub here; mergeAmmo is not tried on this
            // path. The callback empties the pocket slot if the pocket item was used up. Either
            // way the handler returns without attempting a placement.
            PlacedItem rigTarget = rigInventory.getItemAt(packet.rigX(), packet.rigY());
            if (rigTarget != null) {
                boolean merged = ContainerSplit.mergeRub(item, rigTarget, () -> pocketInventory.removeItem(packet.pocketSlot()));
                if (merged) {
                    RigUtils.saveInventory(rigStack, rigInventory, player.registryAccess());
                    CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
                    CharacterSyncUtil.syncPockets(player, character);
                    ItemActionSounds.drop(player, item.getItem().getStack());
                }
                return;
            }

            // The rotation is applied after the merge check and before the fit checks, so only a
            // real placement uses the requested orientation.
            if (packet.rotated() != item.getItem().isRotated()) {
                item.getItem().rotate();
            }

            // The footprint must fit the rig's layout first. canPlace then checks for overlap with
            // items already in the grid.
            if (!RigUtils.fitsInLayout(rigItem.getLayout(), packet.rigX(), packet.rigY(), item.getItem().getWidth(), item.getItem().getHeight())) {
                return;
            }

            if (!rigInventory.canPlace(item.getItem(), packet.rigX(), packet.rigY())) return;

            pocketInventory.removeItem(packet.pocketSlot());
            item.setGridPosition(packet.rigX(), packet.rigY());
            rigInventory.placeItem(item);
            RigUtils.saveInventory(rigStack, rigInventory, player.registryAccess());

            // Both the rig slot and the pockets changed, so both are sent to the owning player.
            CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
            CharacterSyncUtil.syncPockets(player, character);
            ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }
}
