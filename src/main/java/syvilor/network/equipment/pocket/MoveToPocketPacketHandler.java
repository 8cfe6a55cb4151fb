/*
 * Moves an item from the player's stash grid into a pocket slot on the server. After the raid
 * guard, it looks up the item at the given cell and requires both fitsIn and canPlaceIn for the
 * target slot. An occupied slot gets only a rub merge, with stash removal passed as the callback.
 * An empty slot receives the item after it is removed from the stash. Successful paths resend the
 * full stash NBT and the pocket state and play a pickup sound.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MoveToPocketPacketHandler {
    private static final Logger LOGGER = LogManager.getLogger();

    public static void handle(MoveToPocketPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();

            // Checked before any data is read, so a blocked player gets no sync at all.
            if (RaidStashGuard.blocks(player)) return;

            StashData stashData = player.getData(ModAttachments.STASH.get());
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            GridInventory stash = stashData.getStash();
            PocketInventory pocketInventory = character.getPocketInventory();

            // Get item from stash
            PlacedItem item = stash.getItemAt(packet.stashX(), packet.stashY());
            if (item == null) {
                return;
            }

            // Check if item fits in target slot
            if (!PocketInventory.fitsIn(packet.pocketSlot(), item.getItem())) {
                return;
            }

            // Both placement checks run before the occupancy test, so even a merge is refused when
            // the stash item is not allowed in that pocket slot.
            if (!PocketInventory.canPlaceIn(packet.pocketSlot(), item.getItem().getStack())) {
                return;
            }

            // Check if target pocket slot is occupied (try merge)
            PlacedItem target = pocketInventory.getItem(packet.pocketSlot());
            // Unlike moving out of a pocket, no ammo merge and no swap is tried here. A failed rub
            // merge ends the request unchanged.
            if (target != null) {
                boolean merged = ContainerSplit.mergeRub(
                    item, target,
                    () -> stash.removeItem(item)
                );
                if (merged) {
                    PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.saveNBT(player.registryAccess())));
                    CharacterSyncUtil.syncPockets(player, character);
                    ItemActionSounds.pickup(player, item.getItem().getStack());
                }
                return;
            }

            // Move from stash to pocket
            stash.removeItem(item);
            pocketInventory.setItem(packet.pocketSlot(), item);

            PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.saveNBT(player.registryAccess())));
            CharacterSyncUtil.syncPockets(player, character);
            ItemActionSounds.pickup(player, item.getItem().getStack());
        });
    }
}
