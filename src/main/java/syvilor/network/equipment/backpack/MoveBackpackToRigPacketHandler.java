/*
 * Moves an item from the equipped backpack's grid into the equipped tactical rig's grid, on the
 * server. Both grids are loaded from their stacks, and then one of three paths runs. Target (-1,
 * -1) means auto-placement. An occupied target cell means a merge attempt. Otherwise the item goes
 * straight to the given cell, after rotation and the layout and occupancy checks. Each path that
 * succeeds saves both grids back to their stacks, resyncs the BACKPACK and TACTICAL_RIG slots and
 * plays the drop sound.
 */
package syvilor.network.equipment.backpack;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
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

public class MoveBackpackToRigPacketHandler {

    public static void handle(MoveBackpackToRigPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            EquipmentSlotData backpackEquip = character.getSlot(EquipmentSlotType.BACKPACK);
            EquipmentSlotData rigEquip = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
            // Both slots must hold an item; if either is missing or empty, nothing is read or
            // changed.
            if (backpackEquip == null || backpackEquip.isEmpty()) return;
            if (rigEquip == null || rigEquip.isEmpty()) return;

            ItemStack backpackStack = backpackEquip.getItem().getItem().getStack();
            ItemStack rigStack = rigEquip.getItem().getItem().getStack();

            if (!(backpackStack.getItem() instanceof BackpackItem backpackItem)) return;
            if (!(rigStack.getItem() instanceof RigItem rigItem)) return;

            GridInventory backpackInv = BackpackUtils.getInventory(backpackStack, backpackItem.getGridWidth(), backpackItem.getGridHeight(), player.registryAccess());
            GridInventory rigInv = RigUtils.getInventory(rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(), player.registryAccess());

            PlacedItem backpackPlaced = backpackInv.getItemAt(packet.backpackX(), packet.backpackY());
            if (backpackPlaced == null) return;

            // Auto-place
            if (packet.rigX() == -1 && packet.rigY() == -1) {
                // findRigSpot receives the rig's layout as well as its grid. A null result means
                // no spot was found, and the request ends before either grid is touched.
                int[] spot = ContainerAutoPlace.findRigSpot(rigInv, rigItem.getLayout(), backpackPlaced.getItem());
                if (spot == null) return;

                // The item is removed while it still carries its backpack coordinates, and only
                // then is it repositioned to spot[0], spot[1] as x and y.
                backpackInv.removeItem(backpackPlaced);
                backpackPlaced.setGridPosition(spot[0], spot[1]);
                rigInv.placeItem(backpackPlaced);

                BackpackUtils.saveInventory(backpackStack, backpackInv, player.registryAccess());
                RigUtils.saveInventory(rigStack, rigInv, player.registryAccess());
                CharacterSyncUtil.syncSlots(player, character, EquipmentSlotType.BACKPACK, EquipmentSlotType.TACTICAL_RIG);
                ItemActionSounds.drop(player, backpackPlaced.getItem().getStack());
                return;
            }

            // Merge with existing rig item (rub or ammo)
            PlacedItem rigTarget = rigInv.getItemAt(packet.rigX(), packet.rigY());
            // If any item occupies (rigX, rigY), a plain placement is never tried, even when both
            // merges fail.
            if (rigTarget != null) {
                boolean merged = ContainerSplit.mergeRub(backpackPlaced, rigTarget,
                        () -> backpackInv.removeItem(backpackPlaced));
                if (!merged) {
                    merged = ContainerSplit.mergeAmmo(backpackPlaced, rigTarget,
                            () -> backpackInv.removeItem(backpackPlaced));
                }
                if (merged) {
                    BackpackUtils.saveInventory(backpackStack, backpackInv, player.registryAccess());
                    RigUtils.saveInventory(rigStack, rigInv, player.registryAccess());
                    CharacterSyncUtil.syncSlots(player, character, EquipmentSlotType.BACKPACK, EquipmentSlotType.TACTICAL_RIG);
                    ItemActionSounds.drop(player, backpackPlaced.getItem().getStack());
                }
                return;
            }

            // rotate() is called only when the requested orientation differs from the current one.
            // This way the width and height passed to the fit checks below reflect the client's
            // orientation.
            if (packet.rotated() != backpackPlaced.getItem().isRotated()) {
                backpackPlaced.getItem().rotate();
            }

            // Two checks must both pass: fitsInLayout tests the footprint against the rig's
            // layout, and canPlace tests it against the rig grid itself.
            if (!RigUtils.fitsInLayout(rigItem.getLayout(), packet.rigX(), packet.rigY(), backpackPlaced.getItem().getWidth(), backpackPlaced.getItem().getHeight())) return;
            if (!rigInv.canPlace(backpackPlaced.getItem(), packet.rigX(), packet.rigY())) return;

            // Removal comes before setGridPosition, while the item still holds its backpack
            // coordinates.
            backpackInv.removeItem(backpackPlaced);
            backpackPlaced.setGridPosition(packet.rigX(), packet.rigY());
            rigInv.placeItem(backpackPlaced);

            // Both grids are saved back to their own stacks, because the item has left one
            // container and entered the other.
            BackpackUtils.saveInventory(backpackStack, backpackInv, player.registryAccess());
            RigUtils.saveInventory(rigStack, rigInv, player.registryAccess());
            CharacterSyncUtil.syncSlots(player, character, EquipmentSlotType.BACKPACK, EquipmentSlotType.TACTICAL_RIG);
            ItemActionSounds.drop(player, backpackPlaced.getItem().getStack());
        });
    }
}
