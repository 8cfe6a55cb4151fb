/*
 * Runs on the server when a move-equipment-to-rig message arrives. It looks up the source
 * equipment slot and the equipped rig, then loads the rig's grid from the rig stack. It places the
 * item either at an automatically found spot or at the requested cell. The item is cleared from
 * its slot, placed in the grid, and the grid is written back to the rig stack. Both changed slots
 * are then synced to the owner and the character is broadcast to players tracking them.
 */
package syvilor.network.equipment.rig;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerAutoPlace;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveEquipToRigPacketHandler {
    public static void handle(MoveEquipToRigPacket packet, IPayloadContext context) {
        // The work is queued onto the main server thread, so the character data is changed on the
        // same thread as the rest of the game.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData characterData = player.getData(ModAttachments.CHARACTER.get());

            EquipmentSlotData equipment = characterData.getSlot(packet.slot());
            // An empty or unknown source slot is a silent no-op.
            if (equipment == null || equipment.isEmpty()) return;

            // Verify rig is equipped
            EquipmentSlotData rigSlot = characterData.getSlot(EquipmentSlotType.TACTICAL_RIG);
            if (rigSlot == null || rigSlot.isEmpty()) return;
            // This stops the rig itself from being moved into its own grid. That would happen if
            // the packet names the tactical rig slot as the source.
            if (rigSlot == equipment) return;

            // The rig grid is stored on the rig's ItemStack. It is read fresh here and written
            // back with saveInventory after each change.
            ItemStack rigStack = rigSlot.getItem().getItem().getStack();
            Item raw = rigStack.getItem();
            if (!(raw instanceof RigItem backpackItem)) return;

            GridInventory rigInventory = RigUtils.getInventory(rigStack, backpackItem.getGridWidth(), backpackItem.getGridHeight(), player.registryAccess());

            PlacedItem item = equipment.getItem();
            if (item == null) return;

            // The pair -1, -1 asks for automatic placement. findRigSpot returns an {x, y} cell
            // that respects the rig layout, or null when nothing fits, in which case nothing
            // changes.
            if (packet.rigX() == -1 && packet.rigY() == -1) {
                int[] spot = ContainerAutoPlace.findRigSpot(rigInventory, backpackItem.getLayout(), item.getItem());
                if (spot == null) return;

                // The slot is emptied before the item is placed into the rig grid and the rig
                // stack is saved.
                equipment.setItem(null);
                item.setGridPosition(spot[0], spot[1]);
                rigInventory.placeItem(item);
                RigUtils.saveInventory(rigStack, rigInventory, player.registryAccess());

                CharacterSyncUtil.syncSlots(player, characterData, packet.slot(), EquipmentSlotType.TACTICAL_RIG);
                CharacterSyncUtil.broadcastToTrackers(player, characterData);
                ItemActionSounds.pickup(player, item.getItem().getStack());
                return;
            }

            // The client's rotation is applied first, so the layout and overlap checks below use
            // the item's final width and height.
            if (packet.rotated() != item.getItem().isRotated()) {
                item.getItem().rotate();
            }

            // The requested cell and the item's footprint must lie inside the rig's layout. This
            // is checked before canPlace, which tests for overlap with items already in the grid.
            if (!RigUtils.fitsInLayout(backpackItem.getLayout(), packet.rigX(), packet.rigY(), item.getItem().getWidth(), item.getItem().getHeight())) {
                return;
            }

            if (!rigInventory.canPlace(item.getItem(), packet.rigX(), packet.rigY())) return;

            equipment.setItem(null);
            item.setGridPosition(packet.rigX(), packet.rigY());
            rigInventory.placeItem(item);
            RigUtils.saveInventory(rigStack, rigInventory, player.registryAccess());

            // Both the source slot and the rig slot are synced, because both changed. Trackers get
            // the full character so they see the changed equipment.
            CharacterSyncUtil.syncSlots(player, characterData, packet.slot(), EquipmentSlotType.TACTICAL_RIG);
            CharacterSyncUtil.broadcastToTrackers(player, characterData);
            ItemActionSounds.pickup(player, item.getItem().getStack());
        });
    }
}
