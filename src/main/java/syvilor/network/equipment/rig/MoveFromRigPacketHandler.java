/*
 * Runs on the server to move an item from the equipped rig's grid into the player's stash. The rig
 * grid is loaded from the rig stack and the item is found at the given rig cell. If the stash cell
 * is occupied, the handler only tries to merge stacks into that item. Otherwise it places the item
 * in the stash and removes it from the rig. After a successful change, the rig stack is re-saved,
 * the whole stash is resent, and the rig slot is synced.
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
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.SyncStashPacket;
import syvilor.sounds.ItemActionSounds;
import syvilor.stash.StashData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MoveFromRigPacketHandler {
    private static final Logger LOGGER = LogManager.getLogger();

    public static void handle(MoveFromRigPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            // The move is refused while RaidStashGuard says the player may not touch the stash.
            if (RaidStashGuard.blocks(player)) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());

            EquipmentSlotData rig = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
            if (rig == null || rig.isEmpty()) return;

            ItemStack rigStack = rig.getItem().getItem().getStack();
            Item raw = rigStack.getItem();
            if (!(raw instanceof RigItem backpackItem)) return;

            GridInventory rigInventory = RigUtils.getInventory(rigStack, backpackItem.getGridWidth(), backpackItem.getGridHeight(), player.registryAccess());

            PlacedItem item = rigInventory.getItemAt(packet.rigX(), packet.rigY());
            if (item == null) return;

            // The rotation is applied before both the merge attempt and the placement checks, so
            // the stash checks see the item's final orientation.
            if (packet.rotated() != item.getItem().isRotated()) {
                item.getItem().rotate();
            }

            // When the target stash cell holds an item, only a merge is attempted. mergeRub is
            // tried first, then mergeAmmo. The callback removes the dragged item from the rig grid
            // if it was fully used. Whether or not anything merged, the handler returns here.
            PlacedItem stashTarget = stashData.getStash().getItemAt(packet.stashX(), packet.stashY());
            if (stashTarget != null) {
                boolean merged = ContainerSplit.mergeRub(item, stashTarget, () -> rigInventory.removeItem(item));
                if (!merged) merged = ContainerSplit.mergeAmmo(item, stashTarget, () -> rigInventory.removeItem(item));
                if (merged) {
                    RigUtils.saveInventory(rigStack, rigInventory, player.registryAccess());
                    PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
                    CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
                    ItemActionSounds.drop(player, item.getItem().getStack());
                }
                return;
            }

            // The pre-check avoids touching the item's coordinates when the stash cell is already
            // blocked or out of bounds.
            if (!stashData.getStash().canPlace(item.getItem(), packet.stashX(), packet.stashY())) {
                return;
            }

            // The rig coordinates are kept so they can be put back if placeItem still fails. The
            // item object stays in the rig grid until the stash accepts it.
            int oldX = item.getGridX();
            int oldY = item.getGridY();
            item.setGridPosition(packet.stashX(), packet.stashY());
            if (!stashData.getStash().placeItem(item)) {
                item.setGridPosition(oldX, oldY);
                return;
            }

            // The item is removed from the rig only after the stash has accepted it. If the stash
            // refuses, the item never leaves the rig.
            rigInventory.removeItem(item);
            RigUtils.saveInventory(rigStack, rigInventory, player.registryAccess());

            // The stash is sent as a full NBT snapshot rather than a delta. The rig side is
            // covered by the tactical rig slot sync.
            PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
            CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
            ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }
}
