/*
 * Runs on the server thread to move an item out of the stash into the equipped backpack's grid,
 * once RaidStashGuard allows stash access. It auto-places the item when both target coordinates
 * are -1. When the target cell holds an item, it tries a Rub merge and then an ammo merge.
 * Otherwise it places the item at the chosen cell. Successful moves save the grid into the
 * backpack stack, resend the whole stash as a SyncStashPacket, re-sync the backpack slot and play
 * the pickup sound.
 */
package syvilor.network.equipment.backpack;

import syvilor.attachments.ModAttachments;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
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

/** Server: move OR merge item from stash into backpack grid. */
public class MoveToBackpackPacketHandler {

    public static void handle(MoveToBackpackPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            // The guard runs before any data is read, so a blocked player changes nothing.
            if (RaidStashGuard.blocks(player)) return;
            var character = player.getData(ModAttachments.CHARACTER);
            var stashData = player.getData(ModAttachments.STASH);

            EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
            if (slot == null || slot.isEmpty()) return;

            // The stash item is looked up before the backpack grid is built, so an empty stash
            // cell ends the request early.
            PlacedItem item = stashData.getStash().getItemAt(packet.stashX(), packet.stashY());
            if (item == null) return;

            ItemStack backpackStack = slot.getItem().getItem().getStack();
            if (!(backpackStack.getItem() instanceof BackpackItem backpackItem)) return;

            GridInventory backpackInv = BackpackUtils.getInventory(backpackStack,
                backpackItem.getGridWidth(), backpackItem.getGridHeight(), player.registryAccess());

            // Quick-move: auto-find spot
            if (packet.backpackX() == -1 && packet.backpackY() == -1) {
                int[] spot = ContainerAutoPlace.findSpot(backpackInv, item.getItem());
                if (spot == null) return;
                // The item leaves the stash only after a spot was found, then takes the backpack
                // coordinates.
                stashData.getStash().removeItem(item);
                item.setGridPosition(spot[0], spot[1]);
                backpackInv.placeItem(item);
                BackpackUtils.saveInventory(backpackStack, backpackInv, player.registryAccess());
                PacketDistributor.sendToPlayer(player,
                    new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
                CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
                ItemActionSounds.pickup(player, item.getItem().getStack());
                return;
            }

            // Check for merge
            PlacedItem target = backpackInv.getItemAt(packet.backpackX(), packet.backpackY());
            if (target != null) {
                // onFull removes the dragged item from the stash; the merge helpers decide whether
                // to call it.
                Runnable onFull = () -> stashData.getStash().removeItem(item);
                boolean merged = ContainerSplit.mergeRub(item, target, onFull);
                // Ammo merging is only tried when no Rub merge happened.
                if (!merged) merged = ContainerSplit.mergeAmmo(item, target, onFull);
                if (merged) {
                    BackpackUtils.saveInventory(backpackStack, backpackInv, player.registryAccess());
                    PacketDistributor.sendToPlayer(player,
                        new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
                    CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
                    ItemActionSounds.pickup(player, item.getItem().getStack());
                }
                // An occupied backpack cell always ends the request here, whether or not anything
                // merged.
                return;
            }

            // Normal placement
            boolean rotate = packet.rotated() != item.getItem().isRotated();
            if (rotate) item.getItem().rotate();
            if (!backpackInv.canPlace(item.getItem(), packet.backpackX(), packet.backpackY())) {
                if (rotate) item.getItem().rotate();
                return;
            }

            // Stash removal waits until canPlace has accepted the backpack cell.
            stashData.getStash().removeItem(item);
            item.setGridPosition(packet.backpackX(), packet.backpackY());
            backpackInv.placeItem(item);

            BackpackUtils.saveInventory(backpackStack, backpackInv, player.registryAccess());

            // The full stash is resent and the backpack slot synced, so the client's view of both
            // containers matches the server.
            PacketDistributor.sendToPlayer(player,
                new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
            CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
            ItemActionSounds.pickup(player, item.getItem().getStack());
        });
    }
}
