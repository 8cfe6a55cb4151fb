/*
 * Rearranges items between two pocket slots on the server. The dragged item moves into newSlot if
 * it is empty; otherwise the code tries a rub merge and falls back to swapping the two items. All
 * validation runs before any change: the dragged item must suit newSlot and, when newSlot is
 * occupied, its item must suit oldSlot by both fitsIn and canPlaceIn.
 */
package syvilor.network.equipment.pocket;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerSplit;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveInsidePocketPacketHandler {

    public static void handle(MoveInsidePocketPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            PocketInventory pocketInventory = character.getPocketInventory();

            PlacedItem drag = pocketInventory.getItem(packet.oldSlot());
            if (drag == null) return;

            PlacedItem dest = pocketInventory.getItem(packet.newSlot());

            if (!PocketInventory.fitsIn(packet.newSlot(), drag.getItem())) return;
            if (!PocketInventory.canPlaceIn(packet.newSlot(), drag.getItem().getStack())) return;
            // The reverse direction is checked because a failed merge swaps the items. This check
            // also runs when a merge would have succeeded, so a merge is refused whenever dest
            // does not suit oldSlot.
            if (dest != null && (!PocketInventory.fitsIn(packet.oldSlot(), dest.getItem())
                || !PocketInventory.canPlaceIn(packet.oldSlot(), dest.getItem().getStack()))) return;

            if (dest == null) {
                pocketInventory.removeItem(packet.oldSlot());
                pocketInventory.setItem(packet.newSlot(), drag);
            } else {
                // Try merging drag into dest, otherwise swap
                boolean merged = ContainerSplit.mergeRub(
                    drag, dest,
                    () -> pocketInventory.removeItem(packet.oldSlot())
                );
                // A swap overwrites both slots with setItem instead of removing them first.
                if (!merged) {
                    pocketInventory.setItem(packet.oldSlot(), dest);
                    pocketInventory.setItem(packet.newSlot(), drag);
                }
            }

            // The sync and sound run after every branch, including a merge. The sound uses drag's
            // stack as it stands after the change.
            CharacterSyncUtil.syncPockets(player, character);
            ItemActionSounds.drop(player, drag.getItem().getStack());
        });
    }
}
