/*
 * Runs on the server to move or merge an item within the equipped rig's grid. It loads the grid
 * from the rig stack and finds the item at the source cell. If a different item occupies the
 * destination cell, only a stack merge is tried. Otherwise the item is rotated as requested,
 * checked against the layout and the other items, and moved. Every successful change saves the
 * grid back to the rig stack and syncs the rig slot.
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
import syvilor.network.grid.ContainerSplit;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MoveInsideRigPacketHandler {
    private static final Logger LOGGER = LogManager.getLogger();

    public static void handle(MoveInsideRigPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            EquipmentSlotData rig = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
            if (rig == null || rig.isEmpty()) return;

            ItemStack rigStack = rig.getItem().getItem().getStack();
            Item raw = rigStack.getItem();
            if (!(raw instanceof RigItem backpackItem)) return;

            GridInventory rigInventory = RigUtils.getInventory(rigStack, backpackItem.getGridWidth(), backpackItem.getGridHeight(), player.registryAccess());

            PlacedItem item = rigInventory.getItemAt(packet.fromX(), packet.fromY());
            if (item == null) return;

            PlacedItem target = rigInventory.getItemAt(packet.toX(), packet.toY());
            // target == item means the drop landed on one of the item's own cells, for example
            // shifting a 2-wide item one cell sideways. That case falls through to a normal move
            // instead of a merge.
            if (target != null && target != item) {
                boolean merged = ContainerSplit.mergeRub(item, target, () -> rigInventory.removeItem(item));
                if (!merged) merged = ContainerSplit.mergeAmmo(item, target, () -> rigInventory.removeItem(item));
                if (merged) {
                    RigUtils.saveInventory(rigStack, rigInventory, player.registryAccess());
                    CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
                    ItemActionSounds.drop(player, item.getItem().getStack());
                }
                return;
            }

            // The rotation is applied before the checks, so they measure the footprint the item
            // will have at the destination.
            if (packet.rotated() != item.getItem().isRotated()) {
                item.getItem().rotate();
            }

            if (!RigUtils.fitsInLayout(backpackItem.getLayout(), packet.toX(), packet.toY(), item.getItem().getWidth(), item.getItem().getHeight())) {
                return;
            }

            // canPlaceIgnoring skips the item's own current cells. This lets a move overlap the
            // space the item is leaving.
            if (!rigInventory.canPlaceIgnoring(item.getItem(), packet.toX(), packet.toY(), item)) return;

            // The item is removed before being re-placed, so placeItem does not collide with the
            // item's old footprint.
            rigInventory.removeItem(item);
            item.setGridPosition(packet.toX(), packet.toY());
            // If placement fails, the item goes back to its source cell so it is never lost from
            // the grid.
            if (!rigInventory.placeItem(item)) {
                item.setGridPosition(packet.fromX(), packet.fromY());
                rigInventory.placeItem(item);
                return;
            }

            RigUtils.saveInventory(rigStack, rigInventory, player.registryAccess());
            CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
            ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }
}
