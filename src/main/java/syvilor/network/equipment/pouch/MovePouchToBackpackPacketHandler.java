/*
 * Moves one item out of the equipped pouch grid into the equipped backpack grid, on the server.
 * Both grids are rebuilt from their item stacks and changed in memory. They are then both saved
 * back and synced together in one syncSlots call. Coordinates (-1, -1) select auto-placement, an
 * occupied target cell tries mergeRub and then mergeAmmo, and an empty cell takes the item at the
 * requested position and rotation. A request that lacks either container, or names an empty pouch
 * cell, returns before either grid is changed.
 */
package syvilor.network.equipment.pouch;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerAutoPlace;
import syvilor.network.grid.ContainerSplit;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MovePouchToBackpackPacketHandler {

    public static void handle(MovePouchToBackpackPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            CharacterData data = player.getData(ModAttachments.CHARACTER.get());

            EquipmentSlotData pouchSlot = data.getSlot(EquipmentSlotType.POUCH);
            if (pouchSlot == null || pouchSlot.isEmpty()) return;
            EquipmentSlotData backpackSlot = data.getSlot(EquipmentSlotType.BACKPACK);
            // A backpack must also be equipped, because the item needs a destination grid.
            if (backpackSlot == null || backpackSlot.isEmpty()) return;

            ItemStack pouchStack = pouchSlot.getItem().getItem().getStack();
            if (!(pouchStack.getItem() instanceof PouchItem pouchItem)) return;
            ItemStack backpackStack = backpackSlot.getItem().getItem().getStack();
            // Both stacks must be the expected item types, since the two grid sizes come from
            // PouchItem and BackpackItem.
            if (!(backpackStack.getItem() instanceof BackpackItem backpackItem)) return;

            GridInventory pouchInv = PouchUtils.getInventory(pouchStack, pouchItem.getGridWidth(), pouchItem.getGridHeight(), player.registryAccess());
            GridInventory backpackInv = BackpackUtils.getInventory(backpackStack, backpackItem.getGridWidth(), backpackItem.getGridHeight(), player.registryAccess());

            PlacedItem src = pouchInv.getItemAt(msg.pouchX(), msg.pouchY());
            // A null result means the named pouch cell holds nothing.
            if (src == null) return;

            if (msg.backpackX() == -1 && msg.backpackY() == -1) {
                // (-1, -1): auto-place into the first free spot of the backpack grid.
                int[] spot = ContainerAutoPlace.findSpot(backpackInv, src.getItem());
                // With no free spot in the backpack, the handler returns with both grids
                // unchanged. Otherwise spot[0] and spot[1] are the x and y used next.
                if (spot == null) return;
                // The item is removed from the pouch while src still carries its pouch
                // coordinates. Only then is it moved to the backpack spot.
                pouchInv.removeItem(src);
                src.setGridPosition(spot[0], spot[1]);
                backpackInv.placeItem(src);
                // Both stacks are saved because both grids changed. Saving only the pouch would
                // lose the item, and saving only the backpack would duplicate it.
                PouchUtils.saveInventory(pouchStack, pouchInv, player.registryAccess());
                BackpackUtils.saveInventory(backpackStack, backpackInv, player.registryAccess());
                CharacterSyncUtil.syncSlots(player, data, EquipmentSlotType.POUCH, EquipmentSlotType.BACKPACK);
                ItemActionSounds.drop(player, src.getItem().getStack());
                return;
            }

            PlacedItem target = backpackInv.getItemAt(msg.backpackX(), msg.backpackY());

            if (target != null) {
                // Occupied backpack cell: try rub (merge), then ammo-fill; there
                // is no swap, so the drop does nothing unless they can merge.
                Runnable removeSrc = () -> pouchInv.removeItem(src);
                boolean merged = ContainerSplit.mergeRub(src, target, removeSrc);
                // mergeAmmo is tried only after mergeRub fails, so a pair that both helpers could
                // merge always takes the rub path.
                if (!merged) merged = ContainerSplit.mergeAmmo(src, target, removeSrc);
                if (merged) {
                    PouchUtils.saveInventory(pouchStack, pouchInv, player.registryAccess());
                    BackpackUtils.saveInventory(backpackStack, backpackInv, player.registryAccess());
                    CharacterSyncUtil.syncSlots(player, data, EquipmentSlotType.POUCH, EquipmentSlotType.BACKPACK);
                    ItemActionSounds.drop(player, src.getItem().getStack());
                }
                return;
            }

            // The requested rotation is applied before canPlace, so the fit is tested in the
            // orientation the client asked for.
            if (msg.rotated() != src.getItem().isRotated()) src.getItem().rotate();
            // A failed fit returns before the item is removed from the pouch.
            if (!backpackInv.canPlace(src.getItem(), msg.backpackX(), msg.backpackY())) return;

            // The order here is remove from the pouch, reposition, then place into the backpack,
            // as in the auto-place path.
            pouchInv.removeItem(src);
            src.setGridPosition(msg.backpackX(), msg.backpackY());
            backpackInv.placeItem(src);

            // Both grids are written back and both slots synced, for the same reason as in the
            // auto-place path.
            PouchUtils.saveInventory(pouchStack, pouchInv, player.registryAccess());
            BackpackUtils.saveInventory(backpackStack, backpackInv, player.registryAccess());
            CharacterSyncUtil.syncSlots(player, data, EquipmentSlotType.POUCH, EquipmentSlotType.BACKPACK);
            ItemActionSounds.drop(player, src.getItem().getStack());
        });
    }
}
