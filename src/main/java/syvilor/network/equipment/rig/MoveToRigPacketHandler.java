/*
 * Handles a stash-to-rig move on the server. After the guard check it reads the character and
 * stash attachments, requires an equipped rig and an item at the stash cell, and decodes the rig
 * grid. It then auto-places when the target is (-1, -1), merges into an occupied rig cell, or
 * places at the requested cell after checking both the rig's layout and its free space. Success
 * saves the rig stack, sends the whole stash to the client, syncs the rig slot and plays a pickup
 * sound.
 */
package syvilor.network.equipment.rig;

import syvilor.attachments.ModAttachments;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerAutoPlace;
import syvilor.network.grid.ContainerSplit;
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.SyncStashPacket;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MoveToRigPacketHandler {
    private static final Logger LOGGER = LogManager.getLogger();

    public static void handle(MoveToRigPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            // When the guard reports the player as blocked, the request ends before any attachment
            // is read.
            if (RaidStashGuard.blocks(player)) return;
            var character = player.getData(ModAttachments.CHARACTER.get());
            var stashData = player.getData(ModAttachments.STASH.get());

            var rig = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
            if (rig == null || rig.isEmpty()) return;

            PlacedItem item = stashData.getStash().getItemAt(packet.stashX(), packet.stashY());
            if (item == null) return;

            ItemStack rigStack = rig.getItem().getItem().getStack();
            if (!(rigStack.getItem() instanceof RigItem rigItem)) return;

            GridInventory rigInventory = RigUtils.getInventory(rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(), player.registryAccess());

            // A target of (-1, -1) asks the server to pick a free spot in the rig layout
            if (packet.rigX() == -1 && packet.rigY() == -1) {
                // Unlike backpack auto-placement, the rig search is given the rig's layout as well
                // as the grid.
                int[] spot = ContainerAutoPlace.findRigSpot(rigInventory, rigItem.getLayout(), item.getItem());
                if (spot == null) return;
                stashData.getStash().removeItem(item);
                item.setGridPosition(spot[0], spot[1]);
                rigInventory.placeItem(item);
                RigUtils.saveInventory(rigStack, rigInventory, player.registryAccess());

                // The stash is sent as a full NBT snapshot rather than as a single change.
                PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
                CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
                ItemActionSounds.pickup(player, item.getItem().getStack());
                return;
            }

            PlacedItem rigTarget = rigInventory.getItemAt(packet.rigX(), packet.rigY());
            if (rigTarget != null) {
                boolean merged = ContainerSplit.mergeRub(item, rigTarget, () -> stashData.getStash().removeItem(item));
                // Ammo merging is tried only when the rub merge fails, and the stash removal is
                // handed to the helper as a callback.
                if (!merged) merged = ContainerSplit.mergeAmmo(item, rigTarget, () -> stashData.getStash().removeItem(item));
                if (merged) {
                    RigUtils.saveInventory(rigStack, rigInventory, player.registryAccess());
                    PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
                    CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
                    ItemActionSounds.pickup(player, item.getItem().getStack());
                }
                // An occupied rig cell never falls through to direct placement.
                return;
            }

            // Remembering whether this handler rotated the item lets the rejection path undo the
            // rotation.
            boolean rotatedHere = packet.rotated() != item.getItem().isRotated();
            if (rotatedHere) {
                item.getItem().rotate();
            }

            // Placement needs both checks: the layout test uses the width and height read after
            // any rotation, and canPlace checks the rig grid for room.
            if (!RigUtils.fitsInLayout(rigItem.getLayout(), packet.rigX(), packet.rigY(), item.getItem().getWidth(), item.getItem().getHeight())
                    || !rigInventory.canPlace(item.getItem(), packet.rigX(), packet.rigY())) {
                // Undoing the rotation keeps the item in the stash in its original orientation
                // when the move is refused.
                if (rotatedHere) item.getItem().rotate();
                return;
            }

            // The item is taken out of the stash while it still has its stash coordinates, and
            // only then repositioned for the rig.
            stashData.getStash().removeItem(item);
            item.setGridPosition(packet.rigX(), packet.rigY());
            rigInventory.placeItem(item);
            RigUtils.saveInventory(rigStack, rigInventory, player.registryAccess());

            PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
            CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
            ItemActionSounds.pickup(player, item.getItem().getStack());
        });
    }
}
