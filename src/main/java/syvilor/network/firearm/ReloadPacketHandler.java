package syvilor.network.firearm;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.component.ModDataComponents;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.loot.search.SearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerHostResolver;
import syvilor.network.lootcontainer.ContainerHandle;
import syvilor.network.lootcontainer.ContainerResolver;
import syvilor.network.lootcontainer.OpenLootContainerPayload;
import syvilor.network.lootcontainer.PlayerZonePlacer;
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.SyncStashPacket;
import syvilor.skill.Skill;
import syvilor.skill.SkillEffects;
import syvilor.skill.SkillManager;
import syvilor.skill.SkillXpRules;
import syvilor.stash.StashData;
import syvilor.util.TickTaskQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server side of a reload. A weapon with a detachable magazine swaps in the fullest compatible
 * magazine the player carries; a weapon with an internal magazine is loaded with loose rounds.
 * Magazines and rounds come from the pockets, the rig and, outside a raid, the stash. The weapon
 * stays flagged as reloading for its reload ticks.
 */
public class ReloadPacketHandler {

    /**
     * A located item (a weapon or a magazine): its stack, the grid it lies in (null for a slot or
     * pocket), how to take it out, and the step that writes the change back and syncs it.
     */
    record ItemRef(ItemStack stack, DragSource source, GridInventory inventory, Runnable remove, Runnable save) {}

    /** One place magazines and rounds are taken from. */
    private record AmmoSource(List<PlacedItem> items, Consumer<PlacedItem> remove,
                              GridInventory grid, Runnable save) {}

    public static void handle(ReloadPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (RaidStashGuard.blocks(player, packet.source())) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stash = player.getData(ModAttachments.STASH.get());
            // The active weapon slot is read once, so the timer below clears the gun that started
            // the reload even after the player switches weapons.
            EquipmentSlotType slot = packet.equipmentSlot() != null ? packet.equipmentSlot() : character.getActiveWeaponSlot();

            ItemRef weapon = locate(player, character, stash, packet.source(), packet.gridX(), packet.gridY(),
                    packet.pocketSlot(), slot, null);
            if (weapon == null || !(weapon.stack().getItem() instanceof FirearmItem gun)) return;

            ItemStack weaponStack = weapon.stack();
            if (!gun.hasRequiredParts(weaponStack)) return;
            if (gun.isReloading(weaponStack)) return;
            // A full magazine plus a chambered round leaves nothing to load.
            if (gun.isMagazineFull(weaponStack) && gun.hasChamberRound(weaponStack)) return;

            // Read before loading: some weapons time the reload by the rounds still missing.
            int reloadTicks = gun.getReloadTicks(weaponStack);

            List<AmmoSource> sources = sources(player, character, stash, weapon);
            Swap swap = swapMagazine(weaponStack, gun, sources);
            // With no fitting magazine or rounds nothing changed, and the weapon stays usable.
            if (swap == null && !looseAmmoReload(weaponStack, gun, sources)) return;
            gun.setReloading(weaponStack, true);
            gun.setSlideLocked(weaponStack, false);
            if (swap != null) {
                // Magazine swaps get faster with the weapon-class skill and train Mag Drills.
                reloadTicks = Math.round(reloadTicks * SkillEffects.reloadTicksMultiplier(player, gun.getWeaponClass()));
                SkillManager.award(player, Skill.MAG_DRILLS, SkillXpRules.MAG_DRILLS_PER_RELOAD);
            }

            // Sources first, then the weapon, so a grid shared by both is written with every edit.
            for (AmmoSource s : sources) s.save().run();
            weapon.save().run();
            // The old magazine is put back only once everything is saved, so placing it elsewhere
            // on the player can't be overwritten by a stale copy of the same grid.
            if (swap != null) returnMagazine(player, character, swap);
            syncAmmoSources(player, character, stash);

            int clearAt = player.getServer().getTickCount() + reloadTicks;
            TickTaskQueue.schedule(new TickTask(clearAt, () -> {
                ItemRef fresh = locate(player, character, stash, packet.source(), packet.gridX(), packet.gridY(),
                        packet.pocketSlot(), slot, null);
                if (fresh != null && fresh.stack().getItem() instanceof FirearmItem freshGun) {
                    freshGun.setReloading(fresh.stack(), false);
                    fresh.save().run();
                }
            }));
        });
    }

    /**
     * Swaps in the compatible magazine with the most rounds from the player's pockets, rig or
     * stash. The magazine taken out goes to the freed spot when it fits there, else anywhere on
     * the player, else the stash, else to the ground. Returns false when the weapon takes no
     * magazine or none was found.
     */
    public static boolean tryMagazineReload(ServerPlayer player, CharacterData character,
                                            ItemStack weaponStack, FirearmItem gun) {
        StashData stash = player.getData(ModAttachments.STASH.get());
        List<AmmoSource> sources = sources(player, character, stash, null);
        Swap swap = swapMagazine(weaponStack, gun, sources);
        for (AmmoSource s : sources) s.save().run();
        if (swap != null) returnMagazine(player, character, swap);
        return swap != null;
    }

    /** A done swap: where the new magazine came from, and the old one to put back (or null). */
    private record Swap(AmmoSource freed, PlacedItem spot, ItemStack oldMag) {}

    private static Swap swapMagazine(ItemStack weaponStack, FirearmItem gun, List<AmmoSource> sources) {
        if (gun.usesInternalMagazine()) return null;

        AmmoSource bestSource = null;
        PlacedItem best = null;
        for (AmmoSource s : sources) {
            for (PlacedItem p : s.items()) {
                ItemStack st = p.getItem().getStack();
                if (!gun.isCompatibleMagazine(st)) continue;
                if (st.getOrDefault(ModDataComponents.RELOADING.get(), false)) continue;
                if (M9A3Mag17Item.getAmmo(st) <= 0) continue;
                if (best == null || M9A3Mag17Item.getAmmo(st) > M9A3Mag17Item.getAmmo(best.getItem().getStack())) {
                    best = p;
                    bestSource = s;
                }
            }
        }
        if (best == null) return null;

        ItemStack magStack = best.getItem().getStack();
        boolean hadMagazine = gun.hasMagazineLoaded(weaponStack);
        net.minecraft.world.item.Item oldMagazineItem = gun.getLoadedMagazineItem(weaponStack);
        List<String> oldRounds = new ArrayList<>(gun.getMagazineRounds(weaponStack));

        bestSource.remove().accept(best);
        gun.setMagazineRounds(weaponStack, M9A3Mag17Item.getRounds(magStack));
        gun.setLoadedMagazineItem(weaponStack, magStack.getItem());
        // A round already in the chamber is kept.
        if (!gun.hasChamberRound(weaponStack)) gun.chamberFromMag(weaponStack);
        gun.setMagazineLoaded(weaponStack, true);

        ItemStack oldMag = null;
        if (hadMagazine && oldMagazineItem != null) {
            oldMag = new ItemStack(oldMagazineItem);
            M9A3Mag17Item.setRounds(oldMag, oldRounds);
        }
        return new Swap(bestSource, best, oldMag);
    }

    /** Runs after the sources were saved; a grid placed into is saved again. */
    private static void returnMagazine(ServerPlayer player, CharacterData character, Swap swap) {
        if (swap.oldMag() == null) return;
        ItemStack oldMag = swap.oldMag();
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(oldMag.getItem());
        GridItem item = new GridItem(oldMag, size.width(), size.height());

        AmmoSource freed = swap.freed();
        if (freed.grid() != null) {
            if (freed.grid().canPlace(item, swap.spot().getGridX(), swap.spot().getGridY())) {
                freed.grid().placeItem(new PlacedItem(item, swap.spot().getGridX(), swap.spot().getGridY()));
                freed.save().run();
                return;
            }
        } else {
            // The magazine came out of a pocket: any pocket that takes it will do.
            PocketInventory pockets = character.getPocketInventory();
            for (int i = 0; i < pockets.size(); i++) {
                if (pockets.getItem(i) == null
                        && PocketInventory.fitsIn(i, item) && PocketInventory.canPlaceIn(i, oldMag)) {
                    pockets.setItem(i, new PlacedItem(item, 0, 0));
                    return;
                }
            }
        }
        if (PlayerZonePlacer.tryPlaceAnywhere(character, item, player)) return;
        if (!RaidStashGuard.blocks(player)
                && player.getData(ModAttachments.STASH.get()).getStash().addItem(item)) return;
        player.drop(oldMag, false);
    }

    /**
     * Loads loose rounds into an internal magazine from the player's pockets, rig or stash: one
     * shell per reload for a pump action, otherwise until the magazine is full. The chamber is
     * then filled if it was empty.
     */
    public static void looseAmmoReload(ServerPlayer player, CharacterData character,
                                       ItemStack weaponStack, FirearmItem gun) {
        StashData stash = player.getData(ModAttachments.STASH.get());
        List<AmmoSource> sources = sources(player, character, stash, null);
        looseAmmoReload(weaponStack, gun, sources);
        for (AmmoSource s : sources) s.save().run();
    }

    /** Returns true when a round was loaded or chambered. */
    private static boolean looseAmmoReload(ItemStack weaponStack, FirearmItem gun, List<AmmoSource> sources) {
        if (!gun.usesInternalMagazine()) return false;
        int toLoad = gun.getMaxMagazine() - gun.getMagazineAmmo(weaponStack);
        if (gun.isPumpAction()) toLoad = Math.min(toLoad, 1);
        if (toLoad <= 0) return false;
        int wanted = toLoad;

        List<String> rounds = new ArrayList<>(gun.getMagazineRounds(weaponStack));
        for (AmmoSource s : sources) {
            for (PlacedItem p : new ArrayList<>(s.items())) {
                if (toLoad <= 0) break;
                ItemStack ammo = p.getItem().getStack();
                if (ammo.isEmpty() || !gun.acceptsLooseRound(ammo)) continue;
                String key = BuiltInRegistries.ITEM.getKey(ammo.getItem()).toString();
                int take = Math.min(toLoad, ammo.getCount());
                // The last round pushed into an internal magazine is the first one out.
                for (int i = 0; i < take; i++) rounds.add(0, key);
                ammo.shrink(take);
                toLoad -= take;
                if (ammo.isEmpty()) s.remove().accept(p);
            }
        }
        gun.setMagazineRounds(weaponStack, rounds);
        boolean chambered = !gun.hasChamberRound(weaponStack) && gun.chamberFromMag(weaponStack);
        return toLoad < wanted || chambered;
    }

    /**
     * Fills up to count loose rounds that fit the magazine into it, taking them from the same
     * sources as a reload. Returns after saving and syncing the sources.
     */
    static void loadRoundsIntoMagazine(ServerPlayer player, CharacterData character, StashData stash,
                                       ItemStack magStack, int count, ItemRef shared) {
        if (!(magStack.getItem() instanceof M9A3Mag17Item mag)) return;
        int toLoad = Math.min(count, mag.getCapacity() - M9A3Mag17Item.getAmmo(magStack));
        if (toLoad <= 0) return;

        List<AmmoSource> sources = sources(player, character, stash, shared);
        for (AmmoSource s : sources) {
            for (PlacedItem p : new ArrayList<>(s.items())) {
                if (toLoad <= 0) break;
                ItemStack ammo = p.getItem().getStack();
                if (ammo.isEmpty() || !M9A3Mag17Item.isCompatibleAmmoForMagazine(magStack, ammo)) continue;
                String key = BuiltInRegistries.ITEM.getKey(ammo.getItem()).toString();
                int take = Math.min(toLoad, ammo.getCount());
                for (int i = 0; i < take; i++) M9A3Mag17Item.addRound(magStack, key);
                ammo.shrink(take);
                toLoad -= take;
                if (ammo.isEmpty()) s.remove().accept(p);
            }
        }
        for (AmmoSource s : sources) s.save().run();
        syncAmmoSources(player, character, stash);
    }

    /**
     * Pockets, the worn rig and, unless the raid guard blocks it, the stash. A grid the weapon
     * itself lies in is reused, so both edits land on one inventory.
     */
    private static List<AmmoSource> sources(ServerPlayer player, CharacterData character, StashData stash,
                                            ItemRef weapon) {
        List<AmmoSource> out = new ArrayList<>();

        PocketInventory pockets = character.getPocketInventory();
        List<PlacedItem> pocketItems = new ArrayList<>();
        for (int i = 0; i < pockets.size(); i++) {
            if (pockets.getItem(i) != null) pocketItems.add(pockets.getItem(i));
        }
        out.add(new AmmoSource(pocketItems, p -> {
            for (int i = 0; i < pockets.size(); i++) {
                if (pockets.getItem(i) == p) pockets.removeItem(i);
            }
            pocketItems.remove(p);
        }, null, () -> { }));

        EquipmentSlotData rigSlot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (rigSlot != null && !rigSlot.isEmpty()
                && rigSlot.getItem().getItem().getStack().getItem() instanceof RigItem rig) {
            ItemStack rigStack = rigSlot.getItem().getItem().getStack();
            GridInventory inv = weapon != null && weapon.source() == DragSource.RIG && weapon.inventory() != null
                    ? weapon.inventory()
                    : RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
            out.add(gridSource(inv, () -> RigUtils.saveInventory(rigStack, inv, player.registryAccess())));
        }

        if (!RaidStashGuard.blocks(player)) {
            out.add(gridSource(stash.getStash(), () -> { }));
        }
        return out;
    }

    private static AmmoSource gridSource(GridInventory inv, Runnable save) {
        List<PlacedItem> items = new ArrayList<>(inv.getItems());
        return new AmmoSource(items, p -> {
            inv.removeItem(p);
            items.remove(p);
        }, inv, save);
    }

    private static void syncAmmoSources(ServerPlayer player, CharacterData character, StashData stash) {
        CharacterSyncUtil.syncSlots(player, character, EquipmentSlotType.TACTICAL_RIG,
                EquipmentSlotType.BACKPACK, EquipmentSlotType.POUCH);
        CharacterSyncUtil.syncPockets(player, character);
        PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.getStash().saveNBT(player.registryAccess())));
    }

    /**
     * Finds a weapon by where the client says it is: an equipment slot (the active weapon slot when
     * none is given), a stash, rig, backpack or pouch cell, a pocket, or a cell of an open world
     * container. Returns null when nothing is there.
     */
    static ItemRef locate(ServerPlayer player, CharacterData character, StashData stash, DragSource source,
                            int gridX, int gridY, int pocketSlot, EquipmentSlotType equipmentSlot,
                            BlockPos containerPos) {
        switch (source) {
            case EQUIPMENT -> {
                EquipmentSlotType slotType = equipmentSlot != null ? equipmentSlot : character.getActiveWeaponSlot();
                if (slotType == null) return null;
                EquipmentSlotData slot = character.getSlot(slotType);
                if (slot == null || slot.isEmpty()) return null;
                return new ItemRef(slot.getItem().getItem().getStack(), source, null, () -> slot.setItem(null), () -> {
                    CharacterSyncUtil.syncSlot(player, character, slotType);
                    CharacterSyncUtil.broadcastToTrackers(player, character);
                });
            }
            case STASH, RIG, BACKPACK, POUCH -> {
                ContainerHostResolver.Host host = ContainerHostResolver.resolve(player, character, stash, source.name());
                if (host == null) return null;
                PlacedItem placed = host.inventory().getItemAt(gridX, gridY);
                if (placed == null) return null;
                Runnable save = source == DragSource.STASH
                        ? () -> PacketDistributor.sendToPlayer(player,
                                new SyncStashPacket(stash.getStash().saveNBT(player.registryAccess())))
                        : host.save();
                return new ItemRef(placed.getItem().getStack(), source, host.inventory(),
                        () -> host.inventory().removeItem(placed), save);
            }
            case POCKET -> {
                PocketInventory pockets = character.getPocketInventory();
                if (pocketSlot < 0 || pocketSlot >= pockets.size()) return null;
                PlacedItem placed = pockets.getItem(pocketSlot);
                if (placed == null) return null;
                return new ItemRef(placed.getItem().getStack(), source, null,
                        () -> pockets.removeItem(pocketSlot), () -> CharacterSyncUtil.syncPockets(player, character));
            }
            case CONTAINER -> {
                if (containerPos == null) return null;
                ContainerHandle handle = ContainerResolver.resolve(player, containerPos);
                if (handle == null) return null;
                if (!SearchManager.isRevealed(containerPos, gridX, gridY)) return null;
                PlacedItem placed = handle.getInventory().getItemAt(gridX, gridY);
                if (placed == null) return null;
                return new ItemRef(placed.getItem().getStack(), source, handle.getInventory(),
                        () -> handle.getInventory().removeItem(placed), () -> {
                    handle.setChanged();
                    PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(
                            containerPos, handle.getInventory().saveNBT(player.registryAccess()),
                            handle.typeName(), handle.gridWidth(), handle.gridHeight(), handle.layout()));
                });
            }
            default -> {
                return null;
            }
        }
    }
}
