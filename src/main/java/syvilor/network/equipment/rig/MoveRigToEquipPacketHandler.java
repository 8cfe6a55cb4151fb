/*
 * Handles a rig-to-equipment move on the server. The rig grid is decoded from the equipped rig
 * stack, and the item at the given cell must be an EquipmentItem that is valid for the requested
 * slot. EquipmentService.equip is then asked to put it there. Only after equip succeeds is the
 * item removed from the rig, the rig saved, both slots synced and a pickup sound played.
 */
package syvilor.network.equipment.rig;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.equipment.EquipmentService;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveRigToEquipPacketHandler {
    public static void handle(MoveRigToEquipPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData characterData = player.getData(ModAttachments.CHARACTER.get());

            EquipmentSlotData rigSlot = characterData.getSlot(EquipmentSlotType.TACTICAL_RIG);
            if (rigSlot == null || rigSlot.isEmpty()) return;

            ItemStack rigStack = rigSlot.getItem().getItem().getStack();
            if (!(rigStack.getItem() instanceof RigItem rig)) return;

            GridInventory rigInventory = RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
            PlacedItem item = rigInventory.getItemAt(packet.rigX(), packet.rigY());
            if (item == null) return;

            ItemStack stack = item.getItem().getStack();
            if (!(stack.getItem() instanceof EquipmentItem equipment)) return;
            // The slot chosen by the client is checked against the item's own rules before any
            // change is made.
            if (!equipment.isValidForSlot(packet.slot())) return;
            // A false result from equip leaves the rig grid untouched, because the removal comes
            // after it.
            if (!EquipmentService.equip(player, characterData, packet.slot(), item)) return;
            rigInventory.removeItem(item);
            RigUtils.saveInventory(rigStack, rigInventory, player.registryAccess());
            CharacterSyncUtil.syncSlots(player, characterData, packet.slot(), EquipmentSlotType.TACTICAL_RIG);
            // Besides the owner's slot sync, the character data is also sent to players tracking
            // this player.
            CharacterSyncUtil.broadcastToTrackers(player, characterData);
            // The sound uses the stack captured before the move.
            ItemActionSounds.pickup(player, stack);
        });
    }
}
