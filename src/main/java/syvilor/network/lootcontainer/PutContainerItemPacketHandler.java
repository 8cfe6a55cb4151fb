/*
 * Moves an item from the player's gear into a resolved container on the server thread. The stack
 * is taken out of the player zone first. The handler then tries three things in turn: merge it
 * into a matching stack at the target cell, place it there (rotated if needed), or put it in the
 * first revealed empty slot. Whatever is not placed goes back to its source. After a placement or
 * merge, the container is persisted and its whole grid is resent. A sound plays, and the source
 * zone is synced to the client and trackers.
 */
package syvilor.network.lootcontainer;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.component.ModDataComponents;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.loot.ContainerLayouts;
import syvilor.loot.SlotLayout;
import syvilor.loot.search.SearchManager;
import syvilor.loot.search.SearchSoundConfig;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerSplit;
import syvilor.sounds.PositionalAudio;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PutContainerItemPacketHandler {

    /**
     * enqueueWork runs the body on the main server thread rather than the network thread, so
     * inventory and container state are changed there.
     */
    public static void handle(PutContainerItemPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();

            ContainerHandle handle = ContainerResolver.resolve(player, packet.containerPos());
            if (handle == null) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            // The stack leaves the player before any check. Every exit after this point must call
            // restoreToPlayer with the same zone and coordinates, or the item would be lost.
            ItemStack stack = PlayerZoneExtractor.extractFromPlayer(
                    character, player, packet.srcZone(), packet.srcX(), packet.srcY());
            if (stack.isEmpty()) return;

            if (!handle.acceptsItem(stack)) {
                PlayerZoneExtractor.restoreToPlayer(
                        character, player, packet.srcZone(), packet.srcX(), packet.srcY(), stack);
                return;
            }

            // The grid footprint comes from the item type on the server, not from the client.
            GridItemSizeRegistry.ItemSize itemSize = GridItemSizeRegistry.getSize(stack.getItem());
            GridItem gridItem = new GridItem(stack, itemSize.width(), itemSize.height());

            int clientTargetX = packet.dstX();
            int clientTargetY = packet.dstY();

            // An unrevealed target cell is redirected to the first revealed empty slot
            if (clientTargetX >= 0 && clientTargetY >= 0
                    && !SearchManager.isRevealed(packet.containerPos(), clientTargetX, clientTargetY)) {
                int firstEmpty = ContainerLayouts.findFirstRevealedEmptySlot(
                        handle.getInventory(), handle.layout(), gridItem, packet.containerPos());
                if (firstEmpty < 0) {
                    PlayerZoneExtractor.restoreToPlayer(
                            character, player, packet.srcZone(), packet.srcX(), packet.srcY(), stack);
                    return;
                }
                // Converts the flat slot index to coordinates in row-major order. With gridWidth
                // 5, index 12 gives x = 12 % 5 = 2 and y = 12 / 5 = 2.
                clientTargetX = firstEmpty % handle.gridWidth();
                clientTargetY = firstEmpty / handle.gridWidth();
            }

            boolean placed;
            // Set when part of the stack went into an existing stack. The container has then
            // changed even if the remainder cannot be placed.
            boolean merged = false;

            if (clientTargetX >= 0 && clientTargetY >= 0) {
                PlacedItem existingAtTarget = handle.getInventory().getItemAt(clientTargetX, clientTargetY);
                if (existingAtTarget != null && canMerge(gridItem, existingAtTarget)) {
                    PlacedItem temp = new PlacedItem(gridItem, -1, -1);
                    // The source is wrapped at position -1,-1 because it is not on the grid.
                    // mergeAmmo is tried only when mergeRub did not report a full merge. The
                    // callback given to both sets the source count to 0.
                    boolean wasFullRub = ContainerSplit.mergeRub(temp, existingAtTarget, () -> gridItem.getStack().setCount(0));
                    if (!wasFullRub) {
                        ContainerSplit.mergeAmmo(temp, existingAtTarget, () -> gridItem.getStack().setCount(0));
                    }
                    // The source counts as consumed when its count is zero. A RUB stack also
                    // counts as consumed when its RUB_AMOUNT is zero or absent, since an absent
                    // value reads as 0.
                    boolean fullyConsumed = gridItem.getStack().isEmpty() || (gridItem.getStack().is(ModItems.RUB.get()) && gridItem.getStack().getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0) <= 0);
                    if (fullyConsumed) {
                        placed = true;
                    } else {
                        merged = true;
                        // The target cell is occupied, so a leftover after a partial merge goes to
                        // the first revealed empty slot instead.
                        int firstEmpty = ContainerLayouts.findFirstRevealedEmptySlot(
                                handle.getInventory(), handle.layout(), gridItem, packet.containerPos());
                        if (firstEmpty >= 0) {
                            int serverX = firstEmpty % handle.gridWidth();
                            int serverY = firstEmpty / handle.gridWidth();
                            placed = handle.getInventory().placeItem(new PlacedItem(gridItem, serverX, serverY));
                        } else {
                            placed = false;
                        }
                    }
                } else if (canPlaceWithRotate(handle.getInventory(), gridItem, clientTargetX, clientTargetY, handle.layout())) {
                    handle.getInventory().placeItem(new PlacedItem(gridItem, clientTargetX, clientTargetY));
                    placed = true;
                } else {
                    // The target cell neither merged nor fitted in either orientation, so the item
                    // falls back to the first revealed empty slot.
                    int firstEmpty = ContainerLayouts.findFirstRevealedEmptySlot(
                            handle.getInventory(), handle.layout(), gridItem, packet.containerPos());
                    if (firstEmpty >= 0) {
                        int serverX = firstEmpty % handle.gridWidth();
                        int serverY = firstEmpty / handle.gridWidth();
                        placed = handle.getInventory().placeItem(new PlacedItem(gridItem, serverX, serverY));
                    } else {
                        placed = false;
                    }
                }
            } else {
                // A negative destination coordinate means no specific cell was requested.
                int firstEmpty = ContainerLayouts.findFirstRevealedEmptySlot(
                        handle.getInventory(), handle.layout(), gridItem, packet.containerPos());
                if (firstEmpty >= 0) {
                    int serverX = firstEmpty % handle.gridWidth();
                    int serverY = firstEmpty / handle.gridWidth();
                    placed = handle.getInventory().placeItem(new PlacedItem(gridItem, serverX, serverY));
                } else {
                    placed = false;
                }
            }

            // The unplaced remainder goes back to its source slot. After a partial merge the
            // container still changed, so the handler goes on to save and resend instead of
            // returning.
            if (!placed) {
                PlayerZoneExtractor.restoreToPlayer(
                        character, player, packet.srcZone(), packet.srcX(), packet.srcY(), gridItem.getStack());
                if (!merged) return;
            }

            // The container is saved and resent only after a successful placement or merge.
            handle.setChanged();

            // The whole grid is serialized and resent in the same payload used to open the
            // container.
            CompoundTag updatedGrid = handle.getInventory().saveNBT(player.registryAccess());
            PacketDistributor.sendToPlayer(player,
                    new OpenLootContainerPayload(packet.containerPos(), updatedGrid,
                            handle.typeName(), handle.gridWidth(), handle.gridHeight(), handle.layout()));

            playDropSound(player, stack);

            // Only the source zone is resynced. For EQUIP, srcX is used as an index into
            // EquipmentSlotType.values(), so it depends on the enum's order. Other zone names get
            // no slot sync, but broadcastToTrackers still runs.
            switch (packet.srcZone()) {
                case "EQUIP" -> CharacterSyncUtil.syncSlot(player, character,
                        EquipmentSlotType.values()[packet.srcX()]);
                case "POCKET" -> CharacterSyncUtil.syncPockets(player, character);
                case "RIG" -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
                case "BACKPACK" -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
                case "POUCH" -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.POUCH);
            }
            CharacterSyncUtil.broadcastToTrackers(player, character);
        });
    }

    /**
     * Tries the item as it is, then rotated once. If neither orientation fits both the free cells
     * and the container layout, a second rotate restores the original orientation. On success the
     * item keeps the orientation that fitted, and the caller places it that way.
     */
    private static boolean canPlaceWithRotate(GridInventory inv,
                                               GridItem gridItem, int dstX, int dstY,
                                               List<SlotLayout> layout) {
        if (inv.canPlace(gridItem, dstX, dstY)
                && ContainerLayouts.fits(layout, dstX, dstY, gridItem.getWidth(), gridItem.getHeight())) {
            return true;
        }
        gridItem.rotate();
        if (inv.canPlace(gridItem, dstX, dstY)
                && ContainerLayouts.fits(layout, dstX, dstY, gridItem.getWidth(), gridItem.getHeight())) {
            return true;
        }
        gridItem.rotate();
        return false;
    }

    /**
     * Sends the player the finish sound chosen for the stack, at their position, with volume 0.7
     * and pitch 0.85.
     */
    private static void playDropSound(ServerPlayer player, ItemStack stack) {
        PositionalAudio.sendSound(player, player.position(),
                SearchSoundConfig.finishSoundFor(stack), SoundSource.PLAYERS, 0.7f, 0.85f);
    }

    /**
     * Merging needs room at the target. A RUB target must hold less than 1,000,000, and any other
     * same item with the same data must be below its max stack size. An empty target never merges.
     */
    private static boolean canMerge(GridItem source, PlacedItem target) {
        ItemStack srcStack = source.getStack();
        ItemStack tgtStack = target.getItem().getStack();
        if (tgtStack.isEmpty()) return false;
        if (srcStack.is(ModItems.RUB.get()) && tgtStack.is(ModItems.RUB.get())) {
            // A RUB stack without an amount reads as 0, so it always has room.
            int tgtAmt = tgtStack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
            return tgtAmt < 1_000_000;
        }
        if (ItemStack.isSameItemSameComponents(srcStack, tgtStack)) {
            return tgtStack.getCount() < tgtStack.getMaxStackSize();
        }
        return false;
    }
}
