/*
 * Moves one item out of a container nested in a corpse's rig or backpack into the player's
 * inventory, on the server thread. It checks reach and that the container cell was revealed. It
 * then resolves the host grid from the corpse snapshot, then the nested container, then the item
 * at itemX, itemY. A copy is merged into the player's stacks and any remainder placed in free
 * space. The container changes only if something moved, and is then saved inner to outer before
 * the corpse and player are resynced.
 */
package syvilor.network.corpse;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.entity.CorpseEntity;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.loot.search.CorpseSearchManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side handler for {@link QuickMoveFromCorpseContainerPacket}.
 * Operates on a corpse's snapshot and therefore syncs back via {@link CorpseSearchManager#sendResync}.
 */
public class QuickMoveFromCorpseContainerPacketHandler {

    /**
     * Largest player-to-corpse distance in blocks, the same 2.0 that PutCorpseItemPacketHandler
     * uses.
     */
    private static final double MAX_REACH = 2.0;

    public static void handle(QuickMoveFromCorpseContainerPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();

            Entity entity = player.level().getEntity(packet.entityId());
            if (!(entity instanceof CorpseEntity corpse)) return;

            if (corpse.distanceTo(player) > MAX_REACH) return;
            // Only a container the search has revealed can be emptied; the check is keyed by
            // corpse id, host zone and host cell.
            if (!CorpseSearchManager.isRevealed(packet.entityId(), packet.hostZone(), packet.hostX(), packet.hostY())) return;

            CharacterData corpseData = corpse.getSnapshot();

            // Resolve host and its grid
            GridInventory hostGrid;
            net.minecraft.world.item.ItemStack hostStack;
            EquipmentSlotType hostSlotType; // used by the save phase below
            // Every branch that doesn't return assigns hostSlotType, hostStack and hostGrid, which
            // the save phase reuses to write back to the same host.
            switch (packet.hostZone()) {
                case "RIG" -> {
                    hostSlotType = EquipmentSlotType.TACTICAL_RIG;
                    EquipmentSlotData slot = corpseData.getSlot(hostSlotType);
                    PlacedItem hp = slot == null ? null : slot.getItem();
                    if (hp == null) return;
                    hostStack = hp.getItem().getStack();
                    if (!(hostStack.getItem() instanceof RigItem rig)) return;
                    hostGrid = RigUtils.getInventory(hostStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
                }
                case "BACKPACK" -> {
                    hostSlotType = EquipmentSlotType.BACKPACK;
                    EquipmentSlotData slot = corpseData.getSlot(hostSlotType);
                    PlacedItem hp = slot == null ? null : slot.getItem();
                    if (hp == null) return;
                    hostStack = hp.getItem().getStack();
                    if (!(hostStack.getItem() instanceof BackpackItem bp)) return;
                    hostGrid = BackpackUtils.getInventory(hostStack, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
                }
                default -> { return; }
            }

            PlacedItem containerPlaced = hostGrid.getItemAt(packet.hostX(), packet.hostY());
            if (containerPlaced == null) return;
            net.minecraft.world.item.ItemStack containerStack = containerPlaced.getItem().getStack();
            // Only a container item at the host cell has a nested grid to take from.
            if (!GroundContainerUtil.isContainer(containerStack)) return;

            GridInventory nested = GroundContainerUtil.getInventory(containerStack, player.registryAccess());
            if (nested == null) return;

            PlacedItem itemPlaced = nested.getItemAt(packet.itemX(), packet.itemY());
            if (itemPlaced == null) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            // The item's rotation carries over to the copy, so placement tries the same
            // orientation.
            boolean rotated = itemPlaced.getItem().isRotated();
            net.minecraft.world.item.ItemStack originalCopy = itemPlaced.getItem().getStack().copy();

            // Work on a copy so the container is only changed once the move succeeded
            GridItem copy = new GridItem(
                    originalCopy,
                    syvilor.inventory.grid.GridItemSizeRegistry.getSize(originalCopy.getItem()).width(),
                    syvilor.inventory.grid.GridItemSizeRegistry.getSize(originalCopy.getItem()).height()
            );
            if (rotated) copy.rotate();
            // remaining is read from the copy after merging, as what still needs room of its own.
            boolean moved = syvilor.network.lootcontainer.PlayerZonePlacer.tryMergeAnywhere(character, copy, player);
            net.minecraft.world.item.ItemStack remaining = copy.getStack();
            // RUB items hold their quantity in the RUB_AMOUNT component, not the stack count, read
            // as 0 when absent. With 50 and 30 merged, remAmount is 20 and placement is tried;
            // with 0, everything merged and placement is skipped.
            boolean isRub = remaining.is(syvilor.items.ModItems.RUB.get());
            int remAmount = isRub
                    ? remaining.getOrDefault(syvilor.component.ModDataComponents.RUB_AMOUNT.get(), 0) : remaining.getCount();
            boolean placed = false;
            if (remAmount > 0) {
                placed = syvilor.network.lootcontainer.PlayerZonePlacer.tryPlaceAnywhere(character, copy, player);
            }

            // Neither merging nor placing took anything, so the container stays exactly as it was.
            if (!moved && !placed) return;

            // Apply the removal to the corpse's snapshot
            if (remAmount > 0 && !placed) {
                // Only part was merged: the unplaced remainder stays in the container.
                syvilor.network.lootcontainer.PlayerZonePlacer.keepLeftover(remaining, itemPlaced.getItem().getStack());
            } else {
                // Reached when the whole amount merged or the remainder was placed, so the item
                // leaves the container entirely.
                nested.removeItem(itemPlaced);
            }
            // The inner container is saved before its host, so the host's saved grid carries the
            // container's updated contents.
            GroundContainerUtil.saveInventory(containerStack, nested, player.registryAccess());
            if (hostSlotType == EquipmentSlotType.TACTICAL_RIG) RigUtils.saveInventory(hostStack, hostGrid, player.registryAccess());
            else BackpackUtils.saveInventory(hostStack, hostGrid, player.registryAccess());

            // The changes were made on the corpse snapshot, so its NBT is resent to the player.
            CorpseSearchManager.sendResync(player, corpse, corpseData.saveNBT(player.registryAccess()));

            // The item may have landed in the rig, backpack, pouch or pockets, so all of them are
            // resynced and then broadcast to trackers.
            syvilor.network.character.CharacterSyncUtil.syncSlots(player, character,
                    EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.BACKPACK, EquipmentSlotType.POUCH);
            syvilor.network.character.CharacterSyncUtil.syncPockets(player, character);
            syvilor.network.character.CharacterSyncUtil.broadcastToTrackers(player, character);

            // Award looting experience once per item
            syvilor.reputation.LootingExperience.awardLootItemOnce(player, itemPlaced.getItem().getStack(), itemPlaced.getItem().getWidth(), itemPlaced.getItem().getHeight());
            // The sound is chosen from the stack held in the container entry.
            syvilor.sounds.ItemActionSounds.pickup(player, itemPlaced.getItem().getStack());
        });
    }
}
