/*
 * Handles a client request to move an item from one corpse cell to another. After checks on reach
 * and on revealed source cells, the item is extracted from the corpse snapshot. It is then tried
 * at three destinations in turn: an empty matching equipment slot, a container nested in the
 * corpse's rig or backpack, and the exact pocket, rig or backpack cell. If no attempt succeeds,
 * the stack goes back to its source; on success the snapshot is resent to the player and a drop
 * sound plays.
 */
package syvilor.network.corpse;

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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveCorpseItemPacketHandler {

    private static final double MAX_REACH = 2.0;

    public static void handle(MoveCorpseItemPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            Entity entity = player.level().getEntity(packet.entityId());
            // A missing entity, a non-corpse or a corpse farther than reach ends the request
            // silently.
            if (!(entity instanceof CorpseEntity corpse) || corpse.distanceTo(player) > MAX_REACH) return;

            // Reject moves whose source cell hasn't been revealed yet.
            if (!CorpseSearchManager.isRevealed(packet.entityId(), packet.srcZone(), packet.srcX(), packet.srcY())) {
                return;
            }
            // An equipped container can't be moved while its contents are still unrevealed.
            if ("EQUIP".equals(packet.srcZone())) {
                // For the EQUIP zone, srcX is an index into EquipmentSlotType.values(), so it is
                // bounds-checked first; -1 or values().length returns here.
                EquipmentSlotType[] slotTypes = EquipmentSlotType.values();
                if (packet.srcX() < 0 || packet.srcX() >= slotTypes.length) return;
                EquipmentSlotType sourceType = slotTypes[packet.srcX()];
                if (CorpseSearchManager.hasUnrevealedContentsInEquippedContainer(packet.entityId(), sourceType)) {
                    return;
                }
            }

            CharacterData corpseData = corpse.getSnapshot();
            // Every path after this point ends at the success check below, so a failed move always
            // reaches restoreToPlayer with this stack.
            ItemStack stack = PlayerZoneExtractor.extractFromPlayer(corpseData, player, packet.srcZone(), packet.srcX(), packet.srcY());
            if (stack.isEmpty()) return;

            GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack.getItem());
            GridItem gridItem = new GridItem(stack, size.width(), size.height());
            // Rotation is applied before any fit test, so every placement attempt uses the turned
            // footprint.
            if (packet.rotated()) {
                gridItem.rotate();
            }

            boolean success = false;

            // For EQUIP, dstX is a slot index. The item must be equipment valid for that slot, and
            // the slot must exist and be empty, because nothing gets swapped out.
            if ("EQUIP".equals(packet.dstZone()) && stack.getItem() instanceof EquipmentItem equipment
                    && packet.dstX() >= 0 && packet.dstX() < EquipmentSlotType.values().length) {
                EquipmentSlotType targetType = EquipmentSlotType.values()[packet.dstX()];
                if (equipment.isValidForSlot(targetType)) {
                    EquipmentSlotData targetSlot = corpseData.getSlot(targetType);
                    if (targetSlot != null && targetSlot.isEmpty()) {
                        // An equipment slot holds its single item placed at 0,0.
                        targetSlot.setItem(new PlacedItem(gridItem, 0, 0));
                        success = true;
                    }
                }
            }

            // If the target cell in the corpse's rig or backpack holds a container, the item goes
            // inside it at a spot that ContainerAutoPlace picks, not at dstX/dstY.
            if (!success && ("RIG".equals(packet.dstZone()) || "BACKPACK".equals(packet.dstZone()))) {
                EquipmentSlotType hostSlotType = "RIG".equals(packet.dstZone()) ? EquipmentSlotType.TACTICAL_RIG : EquipmentSlotType.BACKPACK;
                EquipmentSlotData hostSlot = corpseData.getSlot(hostSlotType);
                PlacedItem hostPlaced = hostSlot == null ? null : hostSlot.getItem();
                if (hostPlaced != null) {
                    ItemStack hostStack = hostPlaced.getItem().getStack();
                    GridInventory hostInv = null;
                    if ("RIG".equals(packet.dstZone()) && hostStack.getItem() instanceof RigItem rig) {
                        hostInv = RigUtils.getInventory(hostStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
                    } else if (hostStack.getItem() instanceof BackpackItem bp) {
                        hostInv = BackpackUtils.getInventory(hostStack, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
                    }
                    if (hostInv != null) {
                        PlacedItem containerItem = hostInv.getItemAt(packet.dstX(), packet.dstY());
                        if (containerItem != null && GroundContainerUtil.isContainer(containerItem.getItem().getStack())) {
                            // Respect the nested container's allowlist.
                            Item containerType = containerItem.getItem().getStack().getItem();
                            // Containers that aren't stash containers accept anything; stash
                            // containers accept only what isAllowedItem allows.
                            if (!(containerType instanceof StashContainerItem sc)
                                    || sc.isAllowedItem(gridItem.getStack())) {
                                ItemStack nestedStack = containerItem.getItem().getStack();
                                GridInventory nestedInv = GroundContainerUtil.getInventory(nestedStack, player.registryAccess());
                                if (nestedInv != null) {
                                    List<SlotLayout> layout = GroundContainerUtil.getLayout(nestedStack);
                                    int[] spot = ContainerAutoPlace.findSpotWithLayout(nestedInv, layout, gridItem);
                                    if (spot != null) {
                                        nestedInv.placeItem(new PlacedItem(gridItem, spot[0], spot[1]));
                                        // The nested stack is saved before the host grid, so the
                                        // host's saved grid is taken after the nested change.
                                        GroundContainerUtil.saveInventory(nestedStack, nestedInv, player.registryAccess());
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

            // This runs when nothing above placed the item, including a container cell that was
            // full or refused it; the item then tries the exact cell. POCKET uses only dstX, and
            // any other zone, EQUIP included, gives false.
            if (!success) {
                success = switch (packet.dstZone()) {
                    case "POCKET" -> PlayerZonePlacer.tryPlaceInPocketAt(corpseData, gridItem, packet.dstX());
                    case "RIG" -> PlayerZonePlacer.tryPlaceInRigAt(corpseData, gridItem, player, packet.dstX(), packet.dstY());
                    case "BACKPACK" -> PlayerZonePlacer.tryPlaceInBackpackAt(corpseData, gridItem, player, packet.dstX(), packet.dstY());
                    default -> false;
                };
            }

            // On failure the extracted stack goes back to its original zone and cell, and no
            // resync or sound is sent.
            if (!success) {
                PlayerZoneExtractor.restoreToPlayer(corpseData, player, packet.srcZone(), packet.srcX(), packet.srcY(), stack);
                return;
            }

            // Only the acting player receives the updated snapshot.
            CorpseSearchManager.sendResync(player, corpse, corpseData.saveNBT(player.registryAccess()));
            ItemActionSounds.drop(player, stack);
        });
    }
}
