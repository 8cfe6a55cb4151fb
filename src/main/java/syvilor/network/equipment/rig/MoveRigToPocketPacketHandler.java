/*
 * Handles a rig-to-pocket move on the server. It finds the item at the given rig cell and requires
 * that it fits the chosen pocket. It then either merges the item into one already in that pocket
 * or puts it into the empty pocket. A successful path saves the rig stack, syncs the rig slot and
 * the pocket inventory, and plays a drop sound.
 */
package syvilor.network.equipment.rig;

import syvilor.attachments.ModAttachments;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerSplit;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveRigToPocketPacketHandler {
    public static void handle(MoveRigToPocketPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            var character = player.getData(ModAttachments.CHARACTER.get());

            var rig = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
            if (rig == null || rig.isEmpty()) return;

            ItemStack rigStack = rig.getItem().getItem().getStack();
            if (!(rigStack.getItem() instanceof RigItem rigItem)) return;

            var rigInventory = RigUtils.getInventory(rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(), player.registryAccess());
            PlacedItem item = rigInventory.getItemAt(packet.rigX(), packet.rigY());
            if (item == null) return;
            // fitsIn runs before the pocket is examined, so an item that does not fit is rejected
            // even when a merge would have been possible.
            if (!PocketInventory.fitsIn(packet.pocketSlot(), item.getItem())) return;

            PocketInventory pocketInventory = character.getPocketInventory();
            PlacedItem pocketTarget = pocketInventory.getItem(packet.pocketSlot());
            // As with grid targets, an occupied pocket is only ever a merge target: the rub merge
            // is tried first, then ammo, and the handler returns either way.
            if (pocketTarget != null) {
                boolean merged = ContainerSplit.mergeRub(item, pocketTarget, () -> rigInventory.removeItem(item));
                if (!merged) merged = ContainerSplit.mergeAmmo(item, pocketTarget, () -> rigInventory.removeItem(item));
                if (merged) {
                    RigUtils.saveInventory(rigStack, rigInventory, player.registryAccess());
                    CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
                    CharacterSyncUtil.syncPockets(player, character);
                    ItemActionSounds.drop(player, item.getItem().getStack());
                }
                return;
            }

            // An empty pocket also needs canPlaceIn, which is checked on the item's stack rather
            // than on the placed item that fitsIn uses.
            if (!PocketInventory.canPlaceIn(packet.pocketSlot(), item.getItem().getStack())) return;
            rigInventory.removeItem(item);
            // The removal comes before setItem, so the item is not held by both containers at
            // once.
            pocketInventory.setItem(packet.pocketSlot(), item);
            RigUtils.saveInventory(rigStack, rigInventory, player.registryAccess());
            // Only the rig slot and the pockets are synced, since no other container changed.
            CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
            CharacterSyncUtil.syncPockets(player, character);
            ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }
}
