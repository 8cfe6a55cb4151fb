/*
 * Moves an item from the equipped backpack's grid into an equipment slot, on the server. It finds
 * the item at the requested cell and requires it to be an EquipmentItem that accepts the slot. It
 * then asks EquipmentService to equip it, and only after that succeeds does it remove the item
 * from the grid and write the grid back onto the backpack stack. Both affected slots are resynced
 * to the owner and the character state is broadcast to trackers.
 */
package syvilor.network.equipment.backpack;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.equipment.EquipmentService;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveBackpackToEquipPacketHandler {

    public static void handle(MoveBackpackToEquipPacket packet, IPayloadContext context) {
        // The body is queued with enqueueWork to run on the main server thread rather than the
        // network thread, so character and inventory data are not touched concurrently.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            EquipmentSlotData rigEquip = character.getSlot(EquipmentSlotType.BACKPACK);
            if (rigEquip == null || rigEquip.isEmpty()) return;
            ItemStack rigStack = rigEquip.getItem().getItem().getStack();
            if (!(rigStack.getItem() instanceof BackpackItem rigItem)) return;
            // The grid is built from the backpack stack's stored data using the item's grid size,
            // and changes to it reach the stack only through the saveInventory call below.
            GridInventory rigInv = BackpackUtils.getInventory(rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(), player.registryAccess());

            PlacedItem rigPlaced = rigInv.getItemAt(packet.rigX(), packet.rigY());
            if (rigPlaced == null) return;

            ItemStack itemStack = rigPlaced.getItem().getStack();
            if (!(itemStack.getItem() instanceof EquipmentItem equipItem)) return;
            if (!equipItem.isValidForSlot(packet.slot())) return;

            // Equipping runs before the removal, so a refused equip returns early with the
            // backpack untouched; reversing the order would drop the item whenever equip fails.
            if (!EquipmentService.equip(player, character, packet.slot(), rigPlaced)) return;

            rigInv.removeItem(rigPlaced);
            BackpackUtils.saveInventory(rigStack, rigInv, player.registryAccess());

            CharacterSyncUtil.syncSlots(player, character, packet.slot(), EquipmentSlotType.BACKPACK);
            CharacterSyncUtil.broadcastToTrackers(player, character);
            // itemStack was read before the removal and is still used for the sound afterwards.
            ItemActionSounds.pickup(player, itemStack);
        });
    }
}
