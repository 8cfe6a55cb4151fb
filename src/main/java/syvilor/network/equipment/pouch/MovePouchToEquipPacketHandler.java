/*
 * Equips an item taken from a cell of the equipped pouch grid, on the server. The item must be an
 * EquipmentItem that is valid for the requested slot, and EquipmentService.equip must accept it
 * before the pouch is changed. On success the item is removed from the pouch grid and the grid is
 * saved into the pouch stack. The target and pouch slots are then synced, the character data is
 * passed to broadcastToTrackers, and a pickup sound plays.
 */
package syvilor.network.equipment.pouch;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.equipment.EquipmentService;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MovePouchToEquipPacketHandler {

    public static void handle(MovePouchToEquipPacket msg, IPayloadContext ctx) {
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

            // The stack is read once here and reused for the type checks and the pickup sound.
            ItemStack stack = source.getItem().getStack();
            if (!(stack.getItem() instanceof EquipmentItem equip)) return;
            // The item's own slot rule is checked before EquipmentService is called.
            if (!equip.isValidForSlot(msg.slot())) return;
            // Equipping runs before removeItem, so a refusal returns with the item still in the
            // pouch. With the steps reversed, a failed equip would lose the item.
            if (!EquipmentService.equip(player, data, msg.slot(), source)) return;

            pouchInv.removeItem(source);
            PouchUtils.saveInventory(pouchStack, pouchInv, player.registryAccess());
            // The target slot and POUCH are synced together because both changed.
            CharacterSyncUtil.syncSlots(player, data, msg.slot(), EquipmentSlotType.POUCH);
            CharacterSyncUtil.broadcastToTrackers(player, data);
            ItemActionSounds.pickup(player, stack);
        });
    }
}
