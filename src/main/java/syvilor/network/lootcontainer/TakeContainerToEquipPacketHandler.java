/*
 * Handles a client request to move an item from a loot container's grid straight into an empty
 * equipment slot on the server. The request passes a chain of checks, and any failure returns
 * without changing anything or replying: the container must resolve, the cell must be revealed and
 * hold an item, the item must fit the slot, and the slot must be empty. Only after a successful
 * equip is the item removed from the container. The client then gets a fresh copy of the grid and
 * the changed slot, and nearby players get the character.
 */
package syvilor.network.lootcontainer;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.EquipmentItem;
import syvilor.loot.search.SearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.equipment.EquipmentService;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class TakeContainerToEquipPacketHandler {

    public static void handle(TakeContainerToEquipPacket packet, IPayloadContext context) {
        // The work is queued onto the server main thread because it reads and changes world,
        // container and player attachment state.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();

            ContainerHandle container = ContainerResolver.resolve(player, packet.containerPos());
            if (container == null) return;

            // Hidden cells are checked before the grid is read, so a client cannot equip an item
            // it has not yet revealed.
            if (!SearchManager.isRevealed(packet.containerPos(), packet.gridX(), packet.gridY())) return;

            PlacedItem placed = container.getInventory().getItemAt(packet.gridX(), packet.gridY());
            if (placed == null) return;

            ItemStack stack = placed.getItem().getStack();
            Item item = stack.getItem();

            if (!(item instanceof EquipmentItem)) return;
            if (!((EquipmentItem) item).isValidForSlot(packet.slotType())) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            EquipmentSlotData targetSlot = character.getSlot(packet.slotType());
            // A missing slot entry or an occupied slot drops the request, so equipping never swaps
            // out or overwrites worn gear.
            if (targetSlot == null || !targetSlot.isEmpty()) return;

            // The item stays in the grid until equip returns true, so a refused equip still leaves
            // it in the container.
            if (!EquipmentService.equip(player, character, packet.slotType(), placed)) return;

            container.getInventory().removeItem(placed);
            container.setChanged();

            // Sync container grid UI
            CompoundTag gridNBT = container.getInventory().saveNBT(player.registryAccess());
            // The whole grid is serialized and sent again through the open-container payload, not
            // as a single-cell update.
            PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(
                    packet.containerPos(), gridNBT,
                    container.typeName(), container.gridWidth(), container.gridHeight(),
                    container.layout()));

            // The owner gets just the changed slot, then the full character data goes to players
            // tracking them.
            CharacterSyncUtil.syncSlot(player, character, packet.slotType());
            CharacterSyncUtil.broadcastToTrackers(player, character);
        });
    }
}
