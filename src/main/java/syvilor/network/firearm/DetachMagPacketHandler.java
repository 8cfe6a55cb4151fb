/*
 * Handles a client request to take the magazine out of a firearm, on the server. handle finds the
 * weapon stack from the packet's source: an equipment slot, a stash cell, a pocket, or a grid
 * inside the rig, backpack or pouch. It then either empties an internal magazine through
 * UnloadMagPacketHandler, or removes the detachable magazine and rebuilds it as an item holding
 * the same rounds. That item goes to the first place that takes it, or is dropped. Each change to
 * a weapon inside a container is saved back with persistWeaponContainer, syncTouchedState pushes
 * equipment, pockets and stash to the client, and a tick task clears the weapon's busy flag later.
 */
package syvilor.network.firearm;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.firearm.MP133Item;
import syvilor.items.firearm.MosinItem;
import syvilor.items.firearm.SKSItem;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.SyncStashPacket;
import syvilor.stash.StashData;
import syvilor.util.TickTaskQueue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class DetachMagPacketHandler {

    /** Weapon source together with its container stack and inventory, if it lives in one. */
    private record Ctx(DragSource src, ItemStack containerStack, GridInventory inv) {}

    public static void handle(DetachMagPacket packet, IPayloadContext context) {
        // The work runs through enqueueWork, and it stops without changes for non-server players
        // or when RaidStashGuard blocks the source.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (RaidStashGuard.blocks(player, packet.source())) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData     stash     = player.getData(ModAttachments.STASH.get());

            EquipmentSlotType eqSlot = packet.equipmentSlot();
            // An equipment request that names no slot falls back to the character's active weapon
            // slot.
            if (packet.source() == DragSource.EQUIPMENT && eqSlot == null) {
                eqSlot = character.getActiveWeaponSlot();
            }

            Ctx ctx = buildCtx(packet.source(), player, character);
            // A null context means the container slot is empty or holds the wrong item, or the
            // source is a container or corpse kind that this handler does not support.
            if (ctx == null) return;

            ItemStack weaponStack = resolveStack(ctx, packet, eqSlot, character, stash);
            if (weaponStack == null) return;

            Item rawItem = weaponStack.getItem();
            if (!(rawItem instanceof FirearmItem gun)) return;
            if (!gun.hasRequiredParts(weaponStack)) return;

            // This branch sets no busy flag and schedules no timer; the weapon's container is
            // saved and state is synced at once. The last argument is true only when the weapon
            // came from the stash.
            if (weaponStack.getItem() instanceof MP133Item
                    || weaponStack.getItem() instanceof MosinItem
                    || weaponStack.getItem() instanceof SKSItem) {
                // MP133/Mosin/SKS: internal magazine
                UnloadMagPacketHandler.unloadInternalMagazine(
                        player, character, stash, gun, weaponStack,
                        packet.source() == DragSource.STASH);
                persistWeaponContainer(ctx, player);
                syncTouchedState(player, character, stash, packet.source(), eqSlot);
                return;
            }

            if (!gun.hasMagazineLoaded(weaponStack)) return;
            // While the flag set below is still on, a second detach request does nothing.
            if (gun.isReloading(weaponStack)) return; // only one operation at a time

            // Magazine item to hand back to the player
            Item magItem = gun.getLoadedMagazineItem(weaponStack);
            // If the weapon records no loaded magazine type, the gun's default magazine item is
            // used; if both are null nothing changes.
            if (magItem == null) magItem = gun.getMagazineItem();
            if (magItem == null) return;

            // Mark the weapon busy for the duration of the unload.
            gun.setReloading(weaponStack, true);
            // The flag is saved into the container straight away, so the stored inventory shows
            // the weapon as busy during the timer.
            persistWeaponContainer(ctx, player);

            // Clear the reloading flag once the unload time has elapsed.
            int unloadTicks = gun.getUnloadTicks(weaponStack);
            // eqSlot is reassigned above, so the lambda needs this effectively final copy.
            EquipmentSlotType clearEqSlot = eqSlot;
            TickTaskQueue.schedule(new TickTask(
                    player.getServer().getTickCount() + unloadTicks, () -> {
                        // When the task fires, the context is rebuilt and the weapon is looked up
                        // again at the same coordinates, because the stored inventory may have
                        // changed in between. Whatever firearm sits there at that moment has its
                        // flag cleared. State is synced even when no weapon is found.
                        Ctx freshCtx = buildCtx(packet.source(), player, character);
                        if (freshCtx == null) return;
                        ItemStack freshWeapon = resolveStack(freshCtx, packet, clearEqSlot, character, stash);
                        if (freshWeapon != null && freshWeapon.getItem() instanceof FirearmItem freshGun) {
                            freshGun.setReloading(freshWeapon, false);
                            persistWeaponContainer(freshCtx, player);
                        }
                        syncTouchedState(player, character, stash, packet.source(), clearEqSlot);
                    }));

            // Capture the actual rounds before removing them
            List<String> ammoToReturn = new ArrayList<>(gun.getMagazineRounds(weaponStack));
            gun.setMagazineRounds(weaponStack, List.of());
            gun.setMagazineLoaded(weaponStack, false);
            persistWeaponContainer(ctx, player);

            // Create magazine with the actual rounds preserved inside
            ItemStack magStack = new ItemStack(magItem);
            // Rounds are written with M9A3Mag17Item.setRounds whatever magItem is.
            M9A3Mag17Item.setRounds(magStack, ammoToReturn);
            GridItemSizeRegistry.ItemSize sz = GridItemSizeRegistry.getSize(magItem);
            // The same GridItem is offered to each destination in turn, and inserted stops the
            // chain at the first one that takes it.
            GridItem placed = new GridItem(magStack, sz.width(), sz.height());
            boolean inserted = false;

            // 1. Try tactical rig
            EquipmentSlotData rigSlot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
            if (rigSlot != null && !rigSlot.isEmpty()) {
                ItemStack rigStack = rigSlot.getItem().getItem().getStack();
                if (rigStack.getItem() instanceof syvilor.items.equipment.rigs.RigItem ri) {
                    GridInventory rigInv = syvilor.items.equipment.rigs.RigUtils.getInventory(
                            rigStack, ri.getGridWidth(), ri.getGridHeight(), player.registryAccess());
                    // A 1x1 magazine goes through addItem. Larger ones are tried at every offset
                    // inside each rig layout slot big enough to hold them. For example, a 1x2
                    // magazine in a 2x3 slot tries dx 0..1 for dy 0..1.
                    if (placed.getWidth() == 1 && placed.getHeight() == 1) {
                        // 1x1 items: addItem finds free slot by scanning
                        if (rigInv.addItem(placed)) {
                            inserted = true;
                            syvilor.items.equipment.rigs.RigUtils.saveInventory(rigStack, rigInv, player.registryAccess());
                        }
                    } else {
                        for (syvilor.items.equipment.rigs.RigSlot s : ri.getLayout()) {
                            if (placed.getWidth() > s.width() || placed.getHeight() > s.height()) continue;
                            // The !inserted test here, the break below and the check after the
                            // slot loop together end all three loops after the first placement.
                            for (int dy = 0; dy <= s.height() - placed.getHeight() && !inserted; dy++) {
                                for (int dx = 0; dx <= s.width() - placed.getWidth(); dx++) {
                                    int rx = s.x() + dx, ry = s.y() + dy;
                                    if (rigInv.canPlace(placed, rx, ry)) {
                                        rigInv.placeItem(new PlacedItem(placed, rx, ry));
                                        syvilor.items.equipment.rigs.RigUtils.saveInventory(rigStack, rigInv, player.registryAccess());
                                        inserted = true;
                                        break;
                                    }
                                }
                            }
                            if (inserted) break;
                        }
                    }
                }
            }

            // 2. Try backpack
            if (!inserted) {
                EquipmentSlotData bpSlot = character.getSlot(EquipmentSlotType.BACKPACK);
                if (bpSlot != null && !bpSlot.isEmpty()) {
                    ItemStack bpStack = bpSlot.getItem().getItem().getStack();
                    if (bpStack.getItem() instanceof syvilor.items.equipment.backpack.BackpackItem bi) {
                        GridInventory bpInv = syvilor.items.equipment.backpack.BackpackUtils.getInventory(
                                bpStack, bi.getGridWidth(), bi.getGridHeight(), player.registryAccess());
                        // The backpack is tried with addItem for any magazine size.
                        if (bpInv.addItem(placed)) {
                            inserted = true;
                            syvilor.items.equipment.backpack.BackpackUtils.saveInventory(bpStack, bpInv, player.registryAccess());
                        }
                    }
                }
            }

            // 3. Try pockets (1x1 only: first free slot)
            if (!inserted && placed.getWidth() == 1 && placed.getHeight() == 1) {
                PocketInventory pockets = character.getPocketInventory();
                // Only the first four pocket slots are scanned, and each pocket holds its item at
                // 0,0.
                for (int i = 0; i < 4; i++) {
                    if (pockets.getItem(i) == null) {
                        pockets.setItem(i, new PlacedItem(placed, 0, 0));
                        inserted = true;
                        break;
                    }
                }
            }

            // 4. If source was STASH: try the stash
            if (!inserted && packet.source() == DragSource.STASH) {
                GridInventory stashInv = stash.getStash();
                if (stashInv != null && stashInv.addItem(placed)) {
                    inserted = true;
                }
            }

            // 5. Fallback: drop at player
            if (!inserted) {
                // A dropped magazine still holds its rounds.
                player.drop(magStack, false);
            }

            syncTouchedState(player, character, stash, packet.source(), eqSlot);
        });
    }

    private static void syncTouchedState(ServerPlayer player,
                                         CharacterData character,
                                         StashData stash,
                                         DragSource weaponSource,
                                         EquipmentSlotType weaponEqSlot) {
        // Maps the weapon's source to the equipment slot whose stored contents changed. Sources
        // without such a slot map to null. Rig and backpack are always synced as well, because the
        // magazine may have landed there.
        EquipmentSlotType eqSlotForSource = switch (weaponSource) {
            case EQUIPMENT -> weaponEqSlot;
            case RIG      -> EquipmentSlotType.TACTICAL_RIG;
            case BACKPACK -> EquipmentSlotType.BACKPACK;
            case POUCH -> EquipmentSlotType.POUCH;
            case STASH         -> null;
            case POCKET        -> null;
            case CONTAINER     -> null;
            case CORPSE_EQUIP          -> null;
            case CORPSE_POCKET         -> null;
            case CORPSE_STORAGE_CELL   -> null;
            case NESTED_CONTAINER      -> null;
            case CORPSE_RIG_HOST       -> null;
            case CORPSE_BACKPACK_HOST  -> null;
        };
        CharacterSyncUtil.syncSlots(player, character, eqSlotForSource,
                EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.BACKPACK);
        CharacterSyncUtil.syncPockets(player, character);
        // The whole stash is sent as NBT on every call, whatever the source was.
        PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.getStash().saveNBT(player.registryAccess())));
    }

    private static Ctx buildCtx(DragSource src, ServerPlayer player, CharacterData character) {
        return switch (src) {
            // These sources keep the weapon directly, so there is no container inventory to load
            // or save.
            case EQUIPMENT, STASH, POCKET -> new Ctx(src, null, null);
            case RIG        -> {
                EquipmentSlotData s = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
                // Each container case yields null when its slot is empty or the item is not the
                // expected type, which makes handle stop.
                if (s == null || s.isEmpty()) yield null;
                ItemStack cs = s.getItem().getItem().getStack();
                if (!(cs.getItem() instanceof syvilor.items.equipment.rigs.RigItem ri)) yield null;
                GridInventory inv = syvilor.items.equipment.rigs.RigUtils.getInventory(
                        cs, ri.getGridWidth(), ri.getGridHeight(), player.registryAccess());
                yield new Ctx(src, cs, inv);
            }
            case BACKPACK   -> {
                EquipmentSlotData s = character.getSlot(EquipmentSlotType.BACKPACK);
                if (s == null || s.isEmpty()) yield null;
                ItemStack cs = s.getItem().getItem().getStack();
                if (!(cs.getItem() instanceof syvilor.items.equipment.backpack.BackpackItem bi)) yield null;
                GridInventory inv = syvilor.items.equipment.backpack.BackpackUtils.getInventory(
                        cs, bi.getGridWidth(), bi.getGridHeight(), player.registryAccess());
                yield new Ctx(src, cs, inv);
            }
            case POUCH   -> {
                EquipmentSlotData s = character.getSlot(EquipmentSlotType.POUCH);
                if (s == null || s.isEmpty()) yield null;
                ItemStack cs = s.getItem().getItem().getStack();
                if (!(cs.getItem() instanceof PouchItem pi)) yield null;
                GridInventory inv = PouchUtils.getInventory(
                        cs, pi.getGridWidth(), pi.getGridHeight(), player.registryAccess());
                yield new Ctx(src, cs, inv);
            }
            case CONTAINER        -> null;
            case CORPSE_EQUIP          -> null;
            case CORPSE_POCKET         -> null;
            case CORPSE_STORAGE_CELL   -> null;
            case NESTED_CONTAINER      -> null;
            case CORPSE_RIG_HOST       -> null;
            case CORPSE_BACKPACK_HOST  -> null;
        };
    }

    private static void persistWeaponContainer(Ctx ctx, ServerPlayer player) {
        // Writes the inventory loaded in buildCtx back into its container stack, so edits made to
        // the weapon stack through that inventory are stored on the container. It does nothing for
        // sources without a container.
        if (ctx.containerStack() == null || ctx.inv() == null) return;
        switch (ctx.src()) {
            case RIG      -> syvilor.items.equipment.rigs.RigUtils.saveInventory(
                    ctx.containerStack(), ctx.inv(), player.registryAccess());
            case BACKPACK -> syvilor.items.equipment.backpack.BackpackUtils.saveInventory(
                    ctx.containerStack(), ctx.inv(), player.registryAccess());
            case POUCH    -> PouchUtils.saveInventory(
                    ctx.containerStack(), ctx.inv(), player.registryAccess());
            default       -> {}
        }
    }

    private static ItemStack resolveStack(Ctx ctx, DetachMagPacket p, EquipmentSlotType eqSlot,
                                          CharacterData character, StashData stash) {
        // The stash and container grids are looked up by gridX/gridY, pockets by pocketSlot, and
        // equipment by the resolved slot. A missing item gives null.
        return switch (ctx.src()) {
            case EQUIPMENT -> {
                if (eqSlot == null) yield null;
                EquipmentSlotData s = character.getSlot(eqSlot);
                yield (s == null || s.isEmpty()) ? null : s.getItem().getItem().getStack();
            }
            case STASH -> {
                PlacedItem pi = stash.getStash().getItemAt(p.gridX(), p.gridY());
                yield pi != null ? pi.getItem().getStack() : null;
            }
            case POCKET -> {
                PlacedItem pi = character.getPocketInventory().getItem(p.pocketSlot());
                yield pi != null ? pi.getItem().getStack() : null;
            }
            default -> {
                if (ctx.inv() == null) yield null;
                PlacedItem pi = ctx.inv().getItemAt(p.gridX(), p.gridY());
                yield pi != null ? pi.getItem().getStack() : null;
            }
        };
    }
}
