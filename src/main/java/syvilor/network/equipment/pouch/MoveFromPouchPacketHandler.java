/*
 * Runs on the server to move an item from the equipped pouch's grid into the player's stash, which
 * is a separate player attachment. The request is refused when RaidStashGuard blocks the player.
 * An occupied stash cell allows only a rub or ammo merge. Otherwise the item is rotated as asked,
 * placed into the stash first, and removed from the pouch only after that succeeds. Changes reach
 * the client as a full stash snapshot plus a pouch slot sync.
 */
package syvilor.network.equipment.pouch;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerSplit;
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.SyncStashPacket;
import syvilor.sounds.ItemActionSounds;
import syvilor.stash.StashData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveFromPouchPacketHandler {

    public static void handle(MoveFromPouchPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            // The guard is checked before any data is read, so a blocked player causes no change
            // at all.
            if (RaidStashGuard.blocks(player)) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());

            EquipmentSlotData pouchSlot = character.getSlot(EquipmentSlotType.POUCH);
            if (pouchSlot == null || pouchSlot.isEmpty()) return;

            ItemStack pouchStack = pouchSlot.getItem().getItem().getStack();
            if (!(pouchStack.getItem() instanceof PouchItem pouchItem)) return;

            GridInventory pouchGrid = PouchUtils.getInventory(
                    pouchStack, pouchItem.getGridWidth(), pouchItem.getGridHeight(),
                    player.registryAccess());

            PlacedItem item = pouchGrid.getItemAt(packet.pouchX(), packet.pouchY());
            if (item == null) return;

            // Check rub/ammo combine on target
            PlacedItem target = stashData.getStash().getItemAt(packet.stashX(), packet.stashY());
            if (target != null) {
                boolean merged = ContainerSplit.mergeRub(item, target, () -> pouchGrid.removeItem(item));
                if (!merged) {
                    merged = ContainerSplit.mergeAmmo(item, target, () -> pouchGrid.removeItem(item));
                }
                if (merged) {
                    PouchUtils.saveInventory(pouchStack, pouchGrid, player.registryAccess());
                    // The stash is resent whole as saved NBT rather than through a slot sync,
                    // because it is not an equipment slot.
                    PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
                    CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.POUCH);
                    ItemActionSounds.drop(player, item.getItem().getStack());
                }
                return;
            }

            // Apply rotation
            if (packet.rotated() != item.getItem().isRotated()) {
                item.getItem().rotate();
            }

            // The stash grid from getStash is changed directly, and no save step follows for it,
            // unlike the pouch grid.
            if (!stashData.getStash().canPlace(item.getItem(), packet.stashX(), packet.stashY())) return;

            // The old coordinates are kept so the item can be restored if placeItem fails after
            // canPlace passed. For example, an item at (1,0) sent to (4,2) goes back to (1,0) and
            // stays in the pouch.
            int oldX = item.getGridX();
            int oldY = item.getGridY();
            item.setGridPosition(packet.stashX(), packet.stashY());
            if (!stashData.getStash().placeItem(item)) {
                item.setGridPosition(oldX, oldY);
                return;
            }

            // Removal from the pouch happens only after the stash accepted the item, so the
            // failure path above returns with the item still in the pouch.
            pouchGrid.removeItem(item);
            PouchUtils.saveInventory(pouchStack, pouchGrid, player.registryAccess());
            PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
            CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.POUCH);
            ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }
}
