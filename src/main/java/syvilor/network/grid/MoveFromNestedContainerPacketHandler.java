/*
 * Moves one item, on the server, out of a container item lying in a host grid. handle resolves the
 * host through resolveGrid, then finds the container item and its nested inventory. It then takes
 * one of three routes: equipping through EquipmentService, dropping into a cell with
 * placeIntoGrid, or auto-placing into another container item with placeIntoNestedTarget. Each
 * route returns a save step, or null on failure. Only after success is the item removed, the
 * nested grid written back, and the host and then the target saved. Grid bundles each inventory
 * with its layout and save step, so world, corpse and player grids are handled alike.
 */
package syvilor.network.grid;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.tool.StashContainerItem;
import syvilor.loot.ContainerLayouts;
import syvilor.loot.SlotLayout;
import syvilor.loot.search.SearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.corpse.CorpseHostResolver;
import syvilor.network.equipment.EquipmentService;
import syvilor.network.lootcontainer.ContainerHandle;
import syvilor.network.lootcontainer.ContainerResolver;
import syvilor.network.lootcontainer.OpenLootContainerPayload;
import syvilor.network.stash.SyncStashPacket;
import syvilor.reputation.LootingExperience;
import syvilor.sounds.ItemActionSounds;
import syvilor.stash.StashData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server handler that moves an item out of a container item (the nested grid) lying in a host
 * grid. The host is a world container, an opened corpse container, or one of the player's zones.
 * The target is an equipment slot, a world container, a corpse container, a player zone, or a
 * container item inside one of those grids. The item is placed at its target before it is taken
 * out of the nested grid, so a failed placement changes nothing.
 */
public class MoveFromNestedContainerPacketHandler {

    /** A resolved grid, its slot layout and the step that writes it back and syncs it. */
    private record Grid(GridInventory inventory, List<SlotLayout> layout, Runnable save) {}

    /**
     * Every failed lookup or check returns before anything is removed, so an invalid or stale
     * packet changes nothing.
     */
    public static void handle(MoveFromNestedContainerPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());

            Grid host = resolveGrid(player, character, stashData, packet.hostZone(),
                    packet.hostContainerPos(), packet.hostCorpseEntityId());
            if (host == null) return;
            // Only revealed cells of a world container can be taken from.
            if ("CONTAINER".equals(packet.hostZone())
                    && !SearchManager.isRevealed(packet.hostContainerPos(), packet.hostX(), packet.hostY())) return;

            PlacedItem containerPlaced = host.inventory().getItemAt(packet.hostX(), packet.hostY());
            if (containerPlaced == null) return;
            ItemStack containerStack = containerPlaced.getItem().getStack();
            // Only a stack that GroundContainerUtil treats as a container has a nested grid to
            // take from.
            if (!GroundContainerUtil.isContainer(containerStack)) return;
            // The nested grid is read out of the container stack. Changes to it persist only when
            // saveInventory writes it back below.
            GridInventory nested = GroundContainerUtil.getInventory(containerStack, player.registryAccess());
            if (nested == null) return;

            PlacedItem itemPlaced = nested.getItemAt(packet.itemX(), packet.itemY());
            if (itemPlaced == null) return;
            GridItem item = itemPlaced.getItem();

            Runnable saveTarget;
            if ("EQUIP".equals(packet.targetZone())) {
                EquipmentSlotType slotType;
                try {
                    // An unknown slot name makes valueOf throw; the move is dropped instead of
                    // failing the handler.
                    slotType = EquipmentSlotType.valueOf(packet.targetSlot());
                } catch (IllegalArgumentException e) {
                    return;
                }
                // A worn item sits at 0,0 of its slot, as everywhere else an item is equipped.
                if (!EquipmentService.equip(player, character, slotType, new PlacedItem(item, 0, 0))) return;
                // Equipping has already changed the character, so this save step only syncs the
                // slot to the player and the character to trackers.
                saveTarget = () -> {
                    CharacterSyncUtil.syncSlot(player, character, slotType);
                    CharacterSyncUtil.broadcastToTrackers(player, character);
                };
            } else {
                // A target naming the same grid as the host reuses it, so both edits land on one
                // inventory and neither save overwrites the other.
                boolean sameGrid = packet.targetZone().equals(packet.hostZone())
                        && ("CONTAINER".equals(packet.hostZone())
                                ? packet.targetContainerPos().equals(packet.hostContainerPos())
                                : !CorpseHostResolver.isCorpseZone(packet.hostZone())
                                        || packet.targetCorpseEntityId() == packet.hostCorpseEntityId());
                // Example: host and target both CONTAINER at the same position, or both the same
                // player zone such as RIG, reuse host. Two corpse zones reuse it only when the
                // corpse ids match.
                Grid target = sameGrid ? host : resolveGrid(player, character, stashData, packet.targetZone(),
                        packet.targetContainerPos(), packet.targetCorpseEntityId());
                if (target == null) return;

                // Non-negative container coordinates mean the drop landed on a container item in
                // the target grid; otherwise targetX and targetY name a cell.
                if (packet.targetContainerX() >= 0 && packet.targetContainerY() >= 0) {
                    saveTarget = placeIntoNestedTarget(player, target, packet, containerPlaced, item);
                } else {
                    saveTarget = placeIntoGrid(target, packet, item);
                }
                // A null save step means placement failed, and the item still sits only in the
                // nested grid.
                if (saveTarget == null) return;
            }

            // Removal comes after a successful placement, so the item is in exactly one grid when
            // the saves run.
            nested.removeItem(itemPlaced);
            // The nested grid is written into the container stack before the host saves, so the
            // host persists the emptied container.
            GroundContainerUtil.saveInventory(containerStack, nested, player.registryAccess());
            host.save().run();
            saveTarget.run();

            // Looting XP and the pickup sound both use the moved stack.
            LootingExperience.awardLootItemOnce(player, item.getStack(), item.getWidth(), item.getHeight());
            ItemActionSounds.pickup(player, item.getStack());
        });
    }

    /**
     * Places the item at the target cell with the requested orientation. Returns the target's save
     * step, or null when the cell can't take it (the orientation is then restored).
     */
    private static Runnable placeIntoGrid(Grid target, MoveFromNestedContainerPacket packet, GridItem item) {
        if ("CONTAINER".equals(packet.targetZone())
                && !SearchManager.isRevealed(packet.targetContainerPos(), packet.targetX(), packet.targetY())) return null;

        // rotate is true when the requested orientation differs from the item's current one.
        // Example: an item stored rotated and dropped with rotated false is turned once.
        boolean rotate = packet.rotated() != item.isRotated();
        if (rotate) item.rotate();
        if (!target.inventory().canPlace(item, packet.targetX(), packet.targetY())
                || !ContainerLayouts.fits(target.layout(), packet.targetX(), packet.targetY(), item.getWidth(), item.getHeight())) {
            // The turn is undone so a rejected move leaves the item as it was in the nested grid.
            if (rotate) item.rotate();
            return null;
        }
        target.inventory().placeItem(new PlacedItem(item, packet.targetX(), packet.targetY()));
        return target.save();
    }

    /**
     * Places the item at the first free spot of the container item lying at (targetContainerX,
     * targetContainerY) in the target grid. A container can't take an item into itself, and a
     * stash container's allowlist is respected.
     */
    private static Runnable placeIntoNestedTarget(ServerPlayer player, Grid target,
                                                  MoveFromNestedContainerPacket packet,
                                                  PlacedItem sourceContainer, GridItem item) {
        // In a world container, the revealed check is made at the target container item's cell.
        if ("CONTAINER".equals(packet.targetZone())
                && !SearchManager.isRevealed(packet.targetContainerPos(), packet.targetContainerX(), packet.targetContainerY())) return null;
        PlacedItem targetContainer = target.inventory().getItemAt(packet.targetContainerX(), packet.targetContainerY());
        // This identity check matters when host and target are one grid: otherwise the container
        // being emptied could receive its own item.
        if (targetContainer == null || targetContainer == sourceContainer) return null;
        ItemStack targetStack = targetContainer.getItem().getStack();
        if (!GroundContainerUtil.isContainer(targetStack)) return null;
        // A stash container takes only items its allowlist permits; other container items take
        // anything that fits.
        if (targetStack.getItem() instanceof StashContainerItem sc && !sc.isAllowedItem(item.getStack())) return null;

        GridInventory targetNested = GroundContainerUtil.getInventory(targetStack, player.registryAccess());
        if (targetNested == null) return null;
        // The spot is the first free position found for the item within the container's layout;
        // the packet's orientation is not applied on this route.
        int[] spot = ContainerAutoPlace.findSpotWithLayout(targetNested, GroundContainerUtil.getLayout(targetStack), item);
        if (spot == null) return null;
        targetNested.placeItem(new PlacedItem(item, spot[0], spot[1]));

        // The target container's nested grid is written into its stack before the outer grid
        // saves, so the outer save persists the updated container.
        return () -> {
            GroundContainerUtil.saveInventory(targetStack, targetNested, player.registryAccess());
            target.save().run();
        };
    }

    /**
     * Resolves a grid by zone: CONTAINER is a world container at containerPos, the corpse host
     * zones are a corpse's rig or backpack, and every other zone is one of the player's own grids.
     */
    private static Grid resolveGrid(ServerPlayer player, CharacterData character, StashData stashData,
                                    String zone, BlockPos containerPos, int corpseEntityId) {
        if ("CONTAINER".equals(zone)) {
            ContainerHandle crate = ContainerResolver.resolve(player, containerPos);
            if (crate == null) return null;
            GridInventory inv = crate.getInventory();
            // Saving marks the container changed and resends its whole grid, so an open loot
            // screen shows the new contents.
            return new Grid(inv, crate.layout(), () -> {
                crate.setChanged();
                PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(
                        containerPos, inv.saveNBT(player.registryAccess()), crate.typeName(),
                        crate.gridWidth(), crate.gridHeight(), crate.layout()));
            });
        }

        if (CorpseHostResolver.isCorpseZone(zone)) {
            ContainerHostResolver.Host host = CorpseHostResolver.resolve(player, zone, corpseEntityId);
            if (host == null) return null;
            // Corpse grids carry no slot layout here and save through the corpse host's own step.
            return new Grid(host.inventory(), List.of(), host.save());
        }

        ContainerHostResolver.Host host = ContainerHostResolver.resolve(player, character, stashData, zone);
        if (host == null) return null;
        if ("STASH".equals(zone)) {
            // The stash host saves nothing itself; the stash is resent here instead.
            return new Grid(host.inventory(), List.of(), () -> PacketDistributor.sendToPlayer(player,
                    new SyncStashPacket(host.inventory().saveNBT(player.registryAccess()))));
        }
        // Player zones carry the worn item's layout so placeIntoGrid respects its slots. Saving
        // also broadcasts the character to trackers.
        return new Grid(host.inventory(), equippedLayout(character, zone), () -> {
            host.save().run();
            CharacterSyncUtil.broadcastToTrackers(player, character);
        });
    }

    /** Slot layout of the worn rig, backpack or pouch; pockets and unknown zones have none. */
    private static List<SlotLayout> equippedLayout(CharacterData character, String zone) {
        EquipmentSlotType slotType = switch (zone) {
            case "RIG" -> EquipmentSlotType.TACTICAL_RIG;
            case "BACKPACK" -> EquipmentSlotType.BACKPACK;
            case "POUCH" -> EquipmentSlotType.POUCH;
            default -> null;
        };
        if (slotType == null) return List.of();
        EquipmentSlotData slot = character.getSlot(slotType);
        // An empty slot has no item to read a layout from, so that grid is treated as having no
        // layout.
        if (slot == null || slot.isEmpty()) return List.of();
        return GroundContainerUtil.getLayout(slot.getItem().getItem().getStack());
    }
}
