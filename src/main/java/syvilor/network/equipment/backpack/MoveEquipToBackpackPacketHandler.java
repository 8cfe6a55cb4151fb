/*
 * Moves an item from an equipment slot into the equipped backpack's grid, on the server. The
 * target position is either a spot found by ContainerAutoPlace.findSpot or the requested cell,
 * after rotation and a canPlace check. On success the slot is cleared and the item placed. The
 * grid is then saved into the backpack stack, the source slot and BACKPACK are resynced, the
 * character is broadcast to trackers, and the pickup sound plays.
 */
package syvilor.network.equipment.backpack;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerAutoPlace;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveEquipToBackpackPacketHandler {

    public static void handle(MoveEquipToBackpackPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            // The backpack slot itself is refused here; otherwise the backpack would be cleared
            // from its slot while being placed into its own grid.
            if (packet.slot() == EquipmentSlotType.BACKPACK) return;
            EquipmentSlotData slotData = character.getSlot(packet.slot());
            if (slotData == null || slotData.isEmpty()) return;

            EquipmentSlotData backpackEquip = character.getSlot(EquipmentSlotType.BACKPACK);
            if (backpackEquip == null || backpackEquip.isEmpty()) return;
            ItemStack backpackStack = backpackEquip.getItem().getItem().getStack();
            if (!(backpackStack.getItem() instanceof BackpackItem backpackItem)) return;
            GridInventory backpackInv = BackpackUtils.getInventory(backpackStack, backpackItem.getGridWidth(), backpackItem.getGridHeight(), player.registryAccess());

            PlacedItem placed = slotData.getItem();
            if (placed == null) return;

            // Auto-place
            if (packet.rigX() == -1 && packet.rigY() == -1) {
                // findSpot is given only the grid, with no layout, unlike the rig auto-place path.
                // A null result ends the request with the slot still holding the item.
                int[] spot = ContainerAutoPlace.findSpot(backpackInv, placed.getItem());
                if (spot == null) return;

                // The slot is emptied before the item is positioned and placed, so the same
                // PlacedItem leaves the equipment slot and enters the grid in one step.
                slotData.setItem(null);
                placed.setGridPosition(spot[0], spot[1]);
                backpackInv.placeItem(placed);

                BackpackUtils.saveInventory(backpackStack, backpackInv, player.registryAccess());
                CharacterSyncUtil.syncSlots(player, character, packet.slot(), EquipmentSlotType.BACKPACK);
                // As in the equip move, trackers receive the new character state because an
                // equipment slot's content changed.
                CharacterSyncUtil.broadcastToTrackers(player, character);
                ItemActionSounds.pickup(player, placed.getItem().getStack());
                return;
            }

            // The rotation is applied before canPlace, so the check uses the orientation the
            // client asked for.
            if (packet.rotated() != placed.getItem().isRotated()) {
                placed.getItem().rotate();
            }

            // If the requested cell is rejected, the slot is still untouched, since clearing it
            // happens only after this check passes.
            if (!backpackInv.canPlace(placed.getItem(), packet.rigX(), packet.rigY())) return;

            slotData.setItem(null);
            placed.setGridPosition(packet.rigX(), packet.rigY());
            backpackInv.placeItem(placed);

            BackpackUtils.saveInventory(backpackStack, backpackInv, player.registryAccess());
            CharacterSyncUtil.syncSlots(player, character, packet.slot(), EquipmentSlotType.BACKPACK);
            CharacterSyncUtil.broadcastToTrackers(player, character);
            ItemActionSounds.pickup(player, placed.getItem().getStack());
        });
    }
}
