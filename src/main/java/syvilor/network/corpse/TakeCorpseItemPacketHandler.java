package syvilor.network.corpse;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.component.ModDataComponents;
import syvilor.entity.CorpseEntity;
import syvilor.entity.ai.ScavSoundAlerts;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.tool.StashContainerItem;
import syvilor.loot.SlotLayout;
import syvilor.loot.search.CorpseSearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.equipment.EquipmentService;
import syvilor.network.grid.ContainerAutoPlace;
import syvilor.network.grid.ContainerHostResolver;
import syvilor.network.lootcontainer.PlayerZonePlacer;
import syvilor.network.pickup.PickupFailedPacket;
import syvilor.reputation.LootingExperience;
import syvilor.skill.SkillEffects;
import syvilor.sounds.ItemActionSounds;
import syvilor.sounds.PositionalAudio;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side handler for taking items from a corpse.
 *
 * Finds the item in the corpse snapshot at the given source zone,
 * places it in the player's inventory at the requested target zone
 * (with cascading fallbacks), removes it from the corpse, and
 * marks the corpse as looted if it becomes empty.
 */
public class TakeCorpseItemPacketHandler {

    /**
     * Distance limit between corpse and player; requests from farther away are dropped without any
     * reply to the client.
     */
    private static final double MAX_REACH = 2.0;
    /**
     * Base radius for the look-only scav alert, scaled by the player's covert equipment
     * multiplier; a multiplier of 0.5 gives 4 blocks.
     */
    private static final double RUMMAGE_ALERT_RADIUS = 8.0;

    /**
     * Runs on the main thread via enqueueWork. Every validation failure returns silently, and only
     * a failed placement sends PickupFailedPacket. The corpse is changed only after the item, or part
     * of it, has been placed on the player.
     */
    public static void handle(TakeCorpseItemPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();

            // Find the corpse
            net.minecraft.world.entity.Entity entity = player.level().getEntity(packet.entityId());
            // A stale or wrong entity id, for example a corpse that has despawned, is ignored.
            if (!(entity instanceof CorpseEntity corpse)) return;

            // Reach check
            if (corpse.distanceTo(player) > MAX_REACH) return;

            // Only revealed cells can be taken. Slot-indexed zones
            // (EQUIP/POCKET) use the slot index as X and 0 as Y.
            boolean isSlotIndex = "EQUIP".equals(packet.srcZone()) || "POCKET".equals(packet.srcZone());
            // For EQUIP and POCKET the grid coordinates in the packet are ignored, and the reveal
            // lookup is keyed by slot index with Y fixed at 0.
            int searchX = isSlotIndex ? packet.srcIndex() : packet.srcGridX();
            int searchY = isSlotIndex ? 0 : packet.srcGridY();
            if (!CorpseSearchManager.isRevealed(packet.entityId(), packet.srcZone(), searchX, searchY)) return;

            // The snapshot is changed in place by the removal step below and then serialized for
            // the resync, so both steps must use this same object.
            CharacterData corpseData = corpse.getSnapshot();
            PlacedItem placed = null;

            // For grid-based zones the host is the corpse's own container
            // stack (rig/backpack). For equipment and pocket slots there
            // is no host — the placed item IS the entry.
            ItemStack sourceContainerStack = null;
            GridInventory sourceGrid = null;
            switch (packet.srcZone()) {
                case "EQUIP" -> {
                    // An out-of-range or negative index maps to null and ends the request.
                    EquipmentSlotType srcSlot = slotType(packet.srcIndex());
                    if (srcSlot == null) return;
                    // Refuse if the equipped container still has hidden
                    // grid cells.
                    if (CorpseSearchManager.hasUnrevealedContentsInEquippedContainer(packet.entityId(),
                            srcSlot)) return;
                    EquipmentSlotData slot = corpseData.getSlot(srcSlot);
                    placed = slot == null ? null : slot.getItem();
                }
                case "POCKET" -> placed = corpseData.getPocketInventory().getItem(packet.srcIndex());
                case "RIG" -> {
                    EquipmentSlotData slot = corpseData.getSlot(EquipmentSlotType.TACTICAL_RIG);
                    PlacedItem rigPlaced = slot == null ? null : slot.getItem();
                    if (rigPlaced != null) {
                        // This is the corpse's own rig stack. Changes to sourceGrid last only once
                        // they are saved back into this stack in the removal step.
                        sourceContainerStack = rigPlaced.getItem().getStack();
                        Item rigItem = sourceContainerStack.getItem();
                        if (rigItem instanceof RigItem rig) {
                            sourceGrid = RigUtils.getInventory(sourceContainerStack,
                                    rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
                            placed = sourceGrid.getItemAt(packet.srcGridX(), packet.srcGridY());
                        } else return;
                    } else return;
                }
                case "BACKPACK" -> {
                    EquipmentSlotData slot = corpseData.getSlot(EquipmentSlotType.BACKPACK);
                    PlacedItem bpPlaced = slot == null ? null : slot.getItem();
                    if (bpPlaced != null) {
                        sourceContainerStack = bpPlaced.getItem().getStack();
                        Item bpItem = sourceContainerStack.getItem();
                        if (bpItem instanceof BackpackItem bp) {
                            sourceGrid = BackpackUtils.getInventory(sourceContainerStack,
                                    bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
                            placed = sourceGrid.getItemAt(packet.srcGridX(), packet.srcGridY());
                        } else return;
                    } else return;
                }
                // Unknown source zones are ignored, so sourceGrid is non-null whenever the removal
                // switch reaches RIG or BACKPACK.
                default -> { return; }
            }

            if (placed == null) return;

            // The item is copied so the corpse entry stays intact if every placement attempt
            // fails. The merge steps below may shrink this copy in place.
            ItemStack stack = placed.getItem().getStack().copy();
            // Footprint comes from the size registry, not the corpse entry. The client's rotation
            // flag is then applied on top.
            GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack.getItem());
            GridItem gridItem = new GridItem(stack, size.width(), size.height());
            if (packet.rotated()) gridItem.rotate();

            // Player inventory placement
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            boolean success = false;

            // Direct equipment slot placement
            if ("EQUIP".equals(packet.targetZone())) {
                Item toItem = stack.getItem();
                if (toItem instanceof EquipmentItem equipItem) {
                    // For an EQUIP target, targetX carries the slot index.
                    EquipmentSlotType targetSlot = slotType(packet.targetX());
                    if (targetSlot != null && equipItem.isValidForSlot(targetSlot)) {
                        EquipmentSlotData toSlotData = character.getSlot(targetSlot);
                        // Only an empty slot is accepted; an occupied slot is never swapped and
                        // falls through to the other placement steps.
                        if (toSlotData != null && toSlotData.isEmpty()) {
                            success = EquipmentService.equip(player, character, targetSlot,
                                    new PlacedItem(gridItem, 0, 0));
                        }
                    }
                }
            }

            // Try merging into a matching stack at the target position first. What a partial
            // merge leaves goes through the steps below.
            if (!success) {
                boolean merged = PlayerZonePlacer.tryMergeInPlayerZone(character, gridItem,
                        packet.targetZone(), packet.targetX(), packet.targetY(), player);
                success = merged && (stack.is(ModItems.RUB.get())
                        ? stack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0) <= 0
                        : stack.getCount() <= 0);
            }

            // Container auto-place: target zone is RIG/BACKPACK/POUCH and the hover
            // landed on a container at that position — auto-place the item inside it.
            // If it doesn't fit, fall through to the placement steps below.
            if (!success && ("RIG".equals(packet.targetZone())
                    || "BACKPACK".equals(packet.targetZone())
                    || "POUCH".equals(packet.targetZone()))) {
                ContainerHostResolver.Host targetHost = ContainerHostResolver.resolve(
                        player, character, null, packet.targetZone());
                if (targetHost != null) {
                    PlacedItem containerItem = targetHost.inventory()
                            .getItemAt(packet.targetX(), packet.targetY());
                    // A StashContainerItem only accepts the items it allows, while any other
                    // container accepts anything that fits its layout.
                    if (containerItem != null && GroundContainerUtil.isContainer(containerItem.getItem().getStack())) {
                        Item targetItem = containerItem.getItem().getStack().getItem();
                        if (!(targetItem instanceof StashContainerItem sc)
                                || sc.isAllowedItem(gridItem.getStack())) {
                            ItemStack hostContainerStack = containerItem.getItem().getStack();
                            GridInventory containerInv = GroundContainerUtil.getInventory(
                                    hostContainerStack, player.registryAccess());
                            if (containerInv != null) {
                                java.util.List<SlotLayout> layout = GroundContainerUtil.getLayout(
                                        hostContainerStack);
                                int[] spot = ContainerAutoPlace.findSpotWithLayout(containerInv, layout, gridItem);
                                if (spot != null) {
                                    // Order matters here. The inner inventory is written into the
                                    // container stack first, and only then is the host saved, so
                                    // the nested change is not lost.
                                    containerInv.placeItem(new PlacedItem(gridItem, spot[0], spot[1]));
                                    GroundContainerUtil.saveInventory(
                                            hostContainerStack, containerInv, player.registryAccess());
                                    targetHost.save().run();
                                    success = true;
                                }
                            }
                        }
                    }
                }
            }

            // Place at the explicit target position in the target zone.
            if (!success) {
                success = switch (packet.targetZone()) {
                    case "RIG" -> PlayerZonePlacer.tryPlaceInRigAt(character, gridItem, player,
                            packet.targetX(), packet.targetY());
                    case "BACKPACK" -> PlayerZonePlacer.tryPlaceInBackpackAt(character, gridItem, player,
                            packet.targetX(), packet.targetY());
                    case "POUCH" -> PlayerZonePlacer.tryPlaceInPouchAt(character, gridItem, player,
                            packet.targetX(), packet.targetY());
                    case "POCKET" -> PlayerZonePlacer.tryPlaceInPocketAt(character, gridItem, packet.targetX());
                    default -> false;
                };
            }

            // Final fallback: merge into any matching stacks, then place
            // the rest in a free spot anywhere in the player inventory.
            // Whether the merge placed everything is judged by the
            // remaining amount (rubles use their RUB_AMOUNT component).
            if (!success) {
                // Merging reduces gridItem's stack in place. For rubles the value lives in
                // RUB_AMOUNT, so the item count alone cannot show whether everything merged.
                PlayerZonePlacer.tryMergeAnywhere(character, gridItem, player);
                ItemStack remainingStack = gridItem.getStack();
                boolean isRubles = remainingStack.is(ModItems.RUB.get());
                success = isRubles
                        ? remainingStack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0) <= 0
                        : remainingStack.getCount() <= 0;
                if (!success) {
                    success = PlayerZonePlacer.tryPlaceAnywhere(character, gridItem, player);
                }
            }

            // On failure the corpse keeps whatever did not reach the player, and the client is told
            // so it can show the failed pickup.
            if (!success) {
                ItemStack corpseStack = placed.getItem().getStack();
                ItemStack leftover = gridItem.getStack();
                if (!ItemStack.matches(leftover, corpseStack)) {
                    PlayerZonePlacer.keepLeftover(leftover, corpseStack);
                    if ("RIG".equals(packet.srcZone())) {
                        RigUtils.saveInventory(sourceContainerStack, sourceGrid, player.registryAccess());
                    } else if ("BACKPACK".equals(packet.srcZone())) {
                        BackpackUtils.saveInventory(sourceContainerStack, sourceGrid, player.registryAccess());
                    }
                    CorpseSearchManager.sendResync(player, corpse,
                            corpseData.saveNBT(player.registryAccess()));
                    CharacterSyncUtil.syncSlots(player, character,
                            EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.BACKPACK, EquipmentSlotType.POUCH);
                    CharacterSyncUtil.syncPockets(player, character);
                    CharacterSyncUtil.broadcastToTrackers(player, character);
                }
                net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                        new PickupFailedPacket());
                return;
            }

            // Success — remove from corpse
            switch (packet.srcZone()) {
                case "EQUIP" -> {
                    // srcIndex was already checked to map to a slot in the lookup switch.
                    EquipmentSlotData slot = corpseData.getSlot(slotType(packet.srcIndex()));
                    if (slot != null) slot.clear();
                }
                case "POCKET" -> corpseData.getPocketInventory().setItem(packet.srcIndex(), null);
                case "RIG" -> {
                    // placed is the exact instance read from sourceGrid, so removal by identity
                    // finds it.
                    sourceGrid.removeItem(placed);
                    RigUtils.saveInventory(sourceContainerStack, sourceGrid, player.registryAccess());
                }
                case "BACKPACK" -> {
                    sourceGrid.removeItem(placed);
                    BackpackUtils.saveInventory(sourceContainerStack, sourceGrid, player.registryAccess());
                }
            }

            // Mark the corpse looted once empty and resync its contents.
            CorpseSyncUtil.markLootedIfEmpty(corpse, player.registryAccess());
            // The resync is sent after the removal and the looted check so the client sees the
            // final corpse contents.
            CorpseSearchManager.sendResync(player, corpse,
                    corpseData.saveNBT(player.registryAccess()));

            // Pickup sound + noise alert
            if (player.level() instanceof net.minecraft.server.level.ServerLevel sl) {
                // Volume 0.5, pitch randomized between 0.8 and 1.0, heard within 12 blocks of the
                // corpse.
                PositionalAudio.playPositional(sl, corpse.position(),
                        net.minecraft.sounds.SoundEvents.ITEM_PICKUP,
                        net.minecraft.sounds.SoundSource.PLAYERS, player, 0.5f,
                        0.8f + player.getRandom().nextFloat() * 0.2f, 12.0);
                ScavSoundAlerts.lookOnly(sl, corpse.position(),
                        RUMMAGE_ALERT_RADIUS * SkillEffects.covertEquipmentNoiseMultiplier(player));
            }

            ItemActionSounds.pickup(player, stack);
            // XP uses the corpse entry's own width and height, not the size of the possibly
            // rotated gridItem.
            LootingExperience.awardLootItemOnce(player, stack,
                    placed.getItem().getWidth(),
                    placed.getItem().getHeight());

            // Sync
            CharacterSyncUtil.syncSlots(player, character,
                    EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.BACKPACK, EquipmentSlotType.POUCH);
            CharacterSyncUtil.syncPockets(player, character);
            // A directly equipped target slot is not among the fixed slots above, so it is synced
            // separately.
            if ("EQUIP".equals(packet.targetZone()) && slotType(packet.targetX()) != null) {
                CharacterSyncUtil.syncSlot(player, character, slotType(packet.targetX()));
            }
            CharacterSyncUtil.broadcastToTrackers(player, character);
        });
    }

    /**
     * Maps an index to an EquipmentSlotType by ordinal. Negative or too-large values give null.
     */
    private static EquipmentSlotType slotType(int index) {
        EquipmentSlotType[] types = EquipmentSlotType.values();
        return index >= 0 && index < types.length ? types[index] : null;
    }
}
