/*
 * Moves an item from a pocket slot into the player's stash grid on the server. If the target cell
 * already holds an item, it tries a rub merge, then an ammo merge, and stops there whether or not
 * either succeeded. Otherwise it applies the requested rotation, checks placement, places the item
 * and only then removes it from the pocket. Each successful path sends the full stash NBT and the
 * pocket state back to the player and plays a drop sound.
 */
package syvilor.network.equipment.pocket;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerSplit;
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.SyncStashPacket;
import syvilor.sounds.ItemActionSounds;
import syvilor.stash.StashData;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveFromPocketPacketHandler {

    public static void handle(MoveFromPocketPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();

            // Stash changes are refused whenever RaidStashGuard blocks this player; nothing is
            // read or synced in that case.
            if (RaidStashGuard.blocks(player)) return;

            StashData stashData = player.getData(ModAttachments.STASH.get());
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            GridInventory stash = stashData.getStash();
            PocketInventory pocketInventory = character.getPocketInventory();

            // Get the source item
            PlacedItem item = pocketInventory.getItem(packet.pocketSlot());
            if (item == null) return;

            // Check if target has an item (try merge)
            PlacedItem target = stash.getItemAt(packet.stashX(), packet.stashY());
            // An occupied cell is never swapped with the pocket item; the request either merges or
            // ends with no change.
            if (target != null) {
                // The pocket slot is cleared only through this callback, so the merge helper
                // decides whether the source leaves the pocket.
                boolean merged = ContainerSplit.mergeRub(
                    item, target,
                    () -> pocketInventory.removeItem(packet.pocketSlot())
                );
                if (!merged) {
                    // Ammo merging is attempted only after the rub merge returned false.
                    merged = ContainerSplit.mergeAmmo(
                        item, target,
                        () -> pocketInventory.removeItem(packet.pocketSlot())
                    );
                }
                if (merged) {
                    PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.saveNBT(player.registryAccess())));
                    CharacterSyncUtil.syncPockets(player, character);
                    ItemActionSounds.drop(player, item.getItem().getStack());
                }
                return;
            }

            // Sync rotation if needed
            if (packet.rotated() != item.getItem().isRotated()) {
                item.getItem().rotate();
            }

            if (!stash.canPlace(item.getItem(), packet.stashX(), packet.stashY())) return;

            // Place in stash first, then remove from pocket
            int oldX = item.getGridX();
            int oldY = item.getGridY();
            item.setGridPosition(packet.stashX(), packet.stashY());

            // The item leaves the pocket only after placeItem returns true, so a failure keeps it
            // in its pocket slot.
            if (stash.placeItem(item)) {
                pocketInventory.removeItem(packet.pocketSlot());
                // The whole stash is re-serialized and sent rather than just the changed cell.
                PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.saveNBT(player.registryAccess())));
                CharacterSyncUtil.syncPockets(player, character);
                ItemActionSounds.drop(player, item.getItem().getStack());
            } else {
                // Failed, restore position
                item.setGridPosition(oldX, oldY);
            }
        });
    }
}
