/*
 * Handles a rig-to-backpack move on the server. It requires an equipped rig and an equipped
 * backpack, decodes both grids from their stacks, and finds the item at the given rig cell. One of
 * three paths then runs: auto-place when the target is (-1, -1), merge when the backpack cell is
 * occupied, or direct placement at the requested cell. A successful path saves both grids to their
 * stacks, syncs both equipment slots and plays a drop sound, and a failed check returns without
 * saving or syncing.
 */
package syvilor.network.equipment.rig;

import syvilor.attachments.ModAttachments;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerAutoPlace;
import syvilor.network.grid.ContainerSplit;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveRigToBackpackPacketHandler {
    public static void handle(MoveRigToBackpackPacket packet, IPayloadContext context) {
        // The work is queued onto the main server thread, where equipment and grids are read and
        // changed.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            var character = player.getData(ModAttachments.CHARACTER.get());

            var rigSlot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
            // Both the rig slot and the backpack slot must hold an item, and this is checked
            // before either stack is read.
            if (rigSlot == null || rigSlot.isEmpty()) return;

            var backpackSlot = character.getSlot(EquipmentSlotType.BACKPACK);
            if (backpackSlot == null || backpackSlot.isEmpty()) return;

            ItemStack rigStack = rigSlot.getItem().getItem().getStack();
            ItemStack backpackStack = backpackSlot.getItem().getItem().getStack();

            if (!(rigStack.getItem() instanceof RigItem rig)) return;
            if (!(backpackStack.getItem() instanceof BackpackItem backpack)) return;

            var rigInventory = RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
            var backpackInventory = BackpackUtils.getInventory(backpackStack, backpack.getGridWidth(), backpack.getGridHeight(), player.registryAccess());

            var item = rigInventory.getItemAt(packet.rigX(), packet.rigY());
            if (item == null) return;

            // A target of (-1, -1) asks the server to pick a free spot
            if (packet.backpackX() == -1 && packet.backpackY() == -1) {
                // findSpot gives the target coordinates, read here as spot[0] and spot[1], or null
                // when the backpack has no room, in which case nothing moves.
                int[] spot = ContainerAutoPlace.findSpot(backpackInventory, item.getItem());
                if (spot == null) return;
                // The item leaves the rig grid before it gets its new coordinates and is placed in
                // the backpack grid.
                rigInventory.removeItem(item);
                item.setGridPosition(spot[0], spot[1]);
                backpackInventory.placeItem(item);
                RigUtils.saveInventory(rigStack, rigInventory, player.registryAccess());
                BackpackUtils.saveInventory(backpackStack, backpackInventory, player.registryAccess());
                CharacterSyncUtil.syncSlots(player, character, EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.BACKPACK);
                ItemActionSounds.drop(player, item.getItem().getStack());
                return;
            }

            PlacedItem bpTarget = backpackInventory.getItemAt(packet.backpackX(), packet.backpackY());
            if (bpTarget != null) {
                // An occupied target cell is treated as a merge request, and the merge helper
                // receives the rig removal as a callback instead of the handler removing the item
                // itself.
                boolean merged = ContainerSplit.mergeRub(item, bpTarget, () -> rigInventory.removeItem(item));
                // Ammo merging is tried only if the rub merge returned false.
                if (!merged) merged = ContainerSplit.mergeAmmo(item, bpTarget, () -> rigInventory.removeItem(item));
                if (merged) {
                    RigUtils.saveInventory(rigStack, rigInventory, player.registryAccess());
                    BackpackUtils.saveInventory(backpackStack, backpackInventory, player.registryAccess());
                    CharacterSyncUtil.syncSlots(player, character, EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.BACKPACK);
                    ItemActionSounds.drop(player, item.getItem().getStack());
                }
                // Whether or not a merge happened, an occupied target never falls through to
                // direct placement.
                return;
            }

            // The item is turned to the orientation the client asked for before canPlace runs, so
            // the check tests the footprint in that orientation.
            if (packet.rotated() != item.getItem().isRotated()) item.getItem().rotate();
            if (!backpackInventory.canPlace(item.getItem(), packet.backpackX(), packet.backpackY())) return;

            rigInventory.removeItem(item);
            item.setGridPosition(packet.backpackX(), packet.backpackY());
            backpackInventory.placeItem(item);
            // Saving both stacks and syncing both slots together keeps the client's view of the
            // rig and the backpack consistent with the move.
            RigUtils.saveInventory(rigStack, rigInventory, player.registryAccess());
            BackpackUtils.saveInventory(backpackStack, backpackInventory, player.registryAccess());
            CharacterSyncUtil.syncSlots(player, character, EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.BACKPACK);
            ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }
}
