/*
 * Moves an item from the equipped backpack's grid into a pocket, on the server. It loads the
 * backpack grid, finds the item at the requested cell and checks it against
 * PocketInventory.fitsIn. If the pocket is occupied, it tries a rub merge and then an ammo merge,
 * and stops whether or not one applied. Otherwise it checks canPlaceIn, moves the item and saves
 * the grid. In every successful case it resyncs the BACKPACK slot and the pockets.
 */
package syvilor.network.equipment.backpack;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerSplit;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveBackpackToPocketPacketHandler {

    public static void handle(MoveBackpackToPocketPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            EquipmentSlotData backpackEquip = character.getSlot(EquipmentSlotType.BACKPACK);
            if (backpackEquip == null || backpackEquip.isEmpty()) return;
            ItemStack backpackStack = backpackEquip.getItem().getItem().getStack();
            if (!(backpackStack.getItem() instanceof BackpackItem backpackItem)) return;
            GridInventory backpackInv = BackpackUtils.getInventory(backpackStack, backpackItem.getGridWidth(), backpackItem.getGridHeight(), player.registryAccess());

            PlacedItem backpackPlaced = backpackInv.getItemAt(packet.backpackX(), packet.backpackY());
            if (backpackPlaced == null) return;

            // fitsIn is checked before the merge branch, so an item it rejects cannot merge into
            // the pocket either.
            if (!PocketInventory.fitsIn(packet.pocketSlot(), backpackPlaced.getItem())) return;

            PocketInventory pocketInventory = character.getPocketInventory();

            // Merge with existing pocket item (rub or ammo)
            PlacedItem pocketTarget = pocketInventory.getItem(packet.pocketSlot());
            if (pocketTarget != null) {
                // Removing the source is passed as a callback, so ContainerSplit decides whether
                // the item leaves the backpack grid as part of the merge.
                boolean merged = ContainerSplit.mergeRub(backpackPlaced, pocketTarget,
                        () -> backpackInv.removeItem(backpackPlaced));
                if (!merged) {
                    // The ammo merge is tried only when the rub merge reports false.
                    merged = ContainerSplit.mergeAmmo(backpackPlaced, pocketTarget,
                            () -> backpackInv.removeItem(backpackPlaced));
                }
                if (merged) {
                    BackpackUtils.saveInventory(backpackStack, backpackInv, player.registryAccess());
                    CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
                    CharacterSyncUtil.syncPockets(player, character);
                    ItemActionSounds.drop(player, backpackPlaced.getItem().getStack());
                }
                // An occupied pocket is never swapped or overwritten: when neither merge applies,
                // the request just ends.
                return;
            }

            if (!PocketInventory.canPlaceIn(packet.pocketSlot(), backpackPlaced.getItem().getStack())) return;

            // The item is taken out of the grid before it is stored in the pocket, so the grid
            // saved below no longer contains it.
            backpackInv.removeItem(backpackPlaced);
            pocketInventory.setItem(packet.pocketSlot(), backpackPlaced);

            // Saving writes the smaller grid back into the backpack stack; the pocket change lives
            // in the character data that syncPockets sends.
            BackpackUtils.saveInventory(backpackStack, backpackInv, player.registryAccess());
            CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
            CharacterSyncUtil.syncPockets(player, character);
            ItemActionSounds.drop(player, backpackPlaced.getItem().getStack());
        });
    }
}
