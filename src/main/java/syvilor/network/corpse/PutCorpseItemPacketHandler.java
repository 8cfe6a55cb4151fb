/*
 * Handles, on the server thread, a player's request to move an item from their own zones into a
 * corpse being searched. After checking that the corpse exists, is in reach and is not mid-search,
 * it takes the item out of the player first. It then tries destinations in order: a corpse
 * equipment slot, then a container item sitting at the target cell of the corpse's rig or
 * backpack, then direct placement into the rig, backpack or pocket grid. If nothing accepts the
 * item, it goes back to its source; otherwise the corpse snapshot, changed in place, is resent and
 * the player's slots resynced.
 */
package syvilor.network.corpse;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.entity.CorpseEntity;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.tool.StashContainerItem;
import syvilor.loot.SlotLayout;
import syvilor.loot.search.CorpseSearchManager;
import syvilor.network.grid.ContainerAutoPlace;
import syvilor.network.lootcontainer.PlayerZoneExtractor;
import syvilor.network.lootcontainer.PlayerZonePlacer;
import syvilor.sounds.ItemActionSounds;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PutCorpseItemPacketHandler {
    /**
     * Largest player-to-corpse distance, in blocks as measured by distanceTo, at which the request
     * is accepted.
     */
    private static final double MAX_REACH = 2.0;

    public static void handle(PutCorpseItemPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();

            Entity entity = player.level().getEntity(packet.entityId());
            if (!(entity instanceof CorpseEntity corpse)) return;
            if (corpse.distanceTo(player) > MAX_REACH) return;
            // A corpse that is still being searched is refused before anything is taken from the
            // player.
            if (CorpseSearchManager.isSearching(packet.entityId())) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            // The item leaves the player before any destination is known, so every later failure
            // must end in restoreToPlayer.
            ItemStack stack = PlayerZoneExtractor.extractFromPlayer(
                    character, player, packet.srcZone(), packet.srcX(), packet.srcY());

            if (stack.isEmpty()) return;

            GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack.getItem());
            GridItem gridItem = new GridItem(stack, size.width(), size.height());
            // The client's chosen orientation is applied before any fit check, so placement tests
            // use it.
            if (packet.rotated()) gridItem.rotate();

            // The snapshot is mutated directly; its saved NBT is what the resync sends back.
            CharacterData corpseData = corpse.getSnapshot();
            boolean success = false;

            if ("EQUIP".equals(packet.dstZone())) {
                EquipmentSlotType[] slotTypes = EquipmentSlotType.values();
                if (stack.getItem() instanceof EquipmentItem
                        && packet.dstX() >= 0 && packet.dstX() < slotTypes.length) {
                    // dstX indexes EquipmentSlotType.values(): 0 picks the first declared type,
                    // while -1 or values().length skips the equip attempt.
                    EquipmentSlotType targetType = slotTypes[packet.dstX()];
                    EquipmentItem ei = (EquipmentItem) stack.getItem();
                    if (ei.isValidForSlot(targetType)) {
                        EquipmentSlotData targetSlot = corpseData.getSlot(targetType);
                        // Only an empty slot is filled; an occupied slot is not swapped and the
                        // attempt fails. The item sits at 0,0 because the slot holds a single
                        // item.
                        if (targetSlot != null && targetSlot.isEmpty()) {
                            targetSlot.setItem(new PlacedItem(gridItem, 0, 0));
                            success = true;
                        }
                    }
                }

            }

            // When the target cell of the corpse's rig or backpack holds a container item, the
            // item goes inside that container instead of onto the cell.
            if (!success && ("RIG".equals(packet.dstZone()) || "BACKPACK".equals(packet.dstZone()))) {
                EquipmentSlotType hostSlotType = "RIG".equals(packet.dstZone())
                        ? EquipmentSlotType.TACTICAL_RIG : EquipmentSlotType.BACKPACK;
                EquipmentSlotData hostSlot = corpseData.getSlot(hostSlotType);
                PlacedItem hostPlaced = hostSlot == null ? null : hostSlot.getItem();

                if (hostPlaced != null) {
                    ItemStack hostStack = hostPlaced.getItem().getStack();
                    GridInventory hostInv = null;

                    // A RIG target reads a RigItem host's grid; otherwise a BackpackItem host is
                    // read as a backpack grid, and any other host leaves hostInv null.
                    if ("RIG".equals(packet.dstZone())
                            && hostStack.getItem() instanceof RigItem rig) {
                        hostInv = RigUtils.getInventory(
                                hostStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
                    } else if (hostStack.getItem() instanceof BackpackItem bp) {
                        hostInv = BackpackUtils.getInventory(
                                hostStack, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
                    }

                    if (hostInv != null) {
                        PlacedItem containerItem = hostInv.getItemAt(packet.dstX(), packet.dstY());
                        if (containerItem != null
                                && GroundContainerUtil.isContainer(containerItem.getItem().getStack())) {
                            ItemStack nestedStack = containerItem.getItem().getStack();
                            // Stash containers take only items they allow; any other container
                            // takes whatever fits.
                            if (!(nestedStack.getItem() instanceof StashContainerItem sc)
                                    || sc.isAllowedItem(gridItem.getStack())) {
                                GridInventory nestedInv = GroundContainerUtil.getInventory(
                                        nestedStack, player.registryAccess());
                                if (nestedInv != null) {
                                    List<SlotLayout> layout = GroundContainerUtil.getLayout(nestedStack);
                                    // Inside the nested container the drop cell is ignored and a
                                    // free spot is searched by its layout; null means nothing
                                    // fits.
                                    int[] spot = ContainerAutoPlace.findSpotWithLayout(nestedInv, layout, gridItem);
                                    if (spot != null) {
                                        nestedInv.placeItem(new PlacedItem(gridItem, spot[0], spot[1]));
                                        // The nested stack is saved first so that the host save
                                        // which follows serializes a grid already holding its new
                                        // contents.
                                        GroundContainerUtil.saveInventory(
                                                nestedStack, nestedInv, player.registryAccess());
                                        if ("RIG".equals(packet.dstZone())) {
                                            RigUtils.saveInventory(hostStack, hostInv, player.registryAccess());
                                        } else {
                                            BackpackUtils.saveInventory(hostStack, hostInv, player.registryAccess());
                                        }
                                        success = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Fallback for each zone: RIG and BACKPACK try the exact dstX, dstY cell, POCKET uses
            // dstX as the pocket index, and EQUIP or any unknown zone fails.
            if (!success) {
                success = switch (packet.dstZone()) {
                    case "RIG"      -> PlayerZonePlacer.tryPlaceInRigAt(corpseData, gridItem, player, packet.dstX(), packet.dstY());
                    case "BACKPACK" -> PlayerZonePlacer.tryPlaceInBackpackAt(corpseData, gridItem, player, packet.dstX(), packet.dstY());
                    case "POCKET"   -> PlayerZonePlacer.tryPlaceInPocketAt(corpseData, gridItem, packet.dstX());
                    default         -> false;
                };
            }

            if (!success) {
                // Puts the extracted stack back at its source zone and cell, so a refused move
                // leaves the player unchanged.
                PlayerZoneExtractor.restoreToPlayer(
                        character, player, packet.srcZone(), packet.srcX(), packet.srcY(), stack);
                return;
            }

            // The corpse data is a snapshot, so its whole NBT is pushed to the player.
            CorpseSearchManager.sendResync(player, corpse, corpseData.saveNBT(player.registryAccess()));
            ItemActionSounds.drop(player, stack);

            // The item may have come from any of these containers or pockets, so all are resynced;
            // an equipment slot is resynced only when the source was a valid EQUIP index.
            syvilor.network.character.CharacterSyncUtil.syncSlots(player, character,
                    EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.BACKPACK, EquipmentSlotType.POUCH);
            syvilor.network.character.CharacterSyncUtil.syncPockets(player, character);
            if ("EQUIP".equals(packet.srcZone())
                    && packet.srcX() >= 0 && packet.srcX() < EquipmentSlotType.values().length) {
                syvilor.network.character.CharacterSyncUtil.syncSlot(
                        player, character, EquipmentSlotType.values()[packet.srcX()]);
            }

            syvilor.network.character.CharacterSyncUtil.broadcastToTrackers(player, character);
        });
    }
}
