/*
 * Runs on the server thread to take one item out of the equipped backpack's grid and put it into
 * the stash. If the chosen stash cell already holds an item, it tries to merge the two. Otherwise
 * it places the item at that cell. The backpack grid is rebuilt from the backpack stack, changed,
 * and written back with saveInventory. The stash is changed in place and resent in full as a
 * SyncStashPacket, and the backpack slot is re-synced through CharacterSyncUtil.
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
import syvilor.network.grid.ContainerSplit;
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.SyncStashPacket;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server: move OR merge item from backpack grid into stash. */
public class MoveFromBackpackPacketHandler {

    public static void handle(MoveFromBackpackPacket packet, IPayloadContext context) {
        // Player data is read and changed inside enqueueWork so the work runs on the main server
        // thread rather than the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            // When RaidStashGuard blocks stash access, the request ends before any state is read
            // or touched.
            if (RaidStashGuard.blocks(player)) return;
            var character = player.getData(ModAttachments.CHARACTER);
            var stashData = player.getData(ModAttachments.STASH);

            EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
            if (slot == null || slot.isEmpty()) return;

            ItemStack rigStack = slot.getItem().getItem().getStack();
            if (!(rigStack.getItem() instanceof BackpackItem backpackItem)) return;

            // Builds a working grid of the backpack's width and height from the stack; after each
            // successful change the handler writes it back with saveInventory.
            GridInventory backpackInv = BackpackUtils.getInventory(
                rigStack, backpackItem.getGridWidth(), backpackItem.getGridHeight(), player.registryAccess());
            // An empty source cell in the backpack ends the request.
            PlacedItem item = backpackInv.getItemAt(packet.rigX(), packet.rigY());
            if (item == null) return;

            // Check if stash target has matching item (merge Rub or stack ammo)
            PlacedItem targetItem = stashData.getStash().getItemAt(packet.stashX(), packet.stashY());
            if (targetItem != null) {
                // onFull removes the dragged item from the backpack grid; the merge helpers decide
                // whether to run it.
                Runnable onFull = () -> backpackInv.removeItem(item);
                boolean merged = ContainerSplit.mergeRub(item, targetItem, onFull);
                // Ammo merging is only tried when no Rub merge happened.
                if (!merged) merged = ContainerSplit.mergeAmmo(item, targetItem, onFull);
                if (merged) {
                    BackpackUtils.saveInventory(rigStack, backpackInv, player.registryAccess());
                    PacketDistributor.sendToPlayer(player,
                        new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
                    CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
                    ItemActionSounds.drop(player, item.getItem().getStack());
                }
                // An occupied stash cell always ends the handler here, merged or not, so this path
                // never places an item on top of another.
                return;
            }

            // Normal placement
            if (packet.rotated() != item.getItem().isRotated()) item.getItem().rotate();
            if (!stashData.getStash().canPlace(item.getItem(), packet.stashX(), packet.stashY())) return;

            // The backpack coordinates are kept because setGridPosition runs before placeItem; if
            // the stash refuses the item, they are restored so the item still matches its backpack
            // cell.
            int oldX = item.getGridX(), oldY = item.getGridY();
            item.setGridPosition(packet.stashX(), packet.stashY());
            if (!stashData.getStash().placeItem(item)) {
                item.setGridPosition(oldX, oldY);
                return;
            }
            // Removal from the backpack waits until the stash has accepted the item, so a failed
            // placement leaves it in the backpack.
            backpackInv.removeItem(item);
            BackpackUtils.saveInventory(rigStack, backpackInv, player.registryAccess());

            // Sends the whole stash as NBT so the client's copy matches, then syncs the backpack
            // slot so the client sees the shrunken grid.
            PacketDistributor.sendToPlayer(player,
                new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
            CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
            ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }
}
