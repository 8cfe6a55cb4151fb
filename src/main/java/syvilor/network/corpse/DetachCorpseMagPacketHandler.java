/*
 * Handles a player's request to unload the magazine from a firearm on a nearby corpse. The handler
 * checks reach and search reveal, resolves the weapon through CorpseWeaponResolver, marks it
 * reloading and empties its rounds into a new magazine stack. That stack goes into the player's
 * rig, then a free pocket, or is dropped in the world. A scheduled tick task clears the reloading
 * flag after the gun's unload time by resolving the weapon again from the same corpse snapshot.
 * Each change to the corpse's stack is followed by its handle's save callback and a syncCorpse
 * resend.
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
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.loot.search.CorpseSearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.stash.SyncStashPacket;
import syvilor.stash.StashData;
import syvilor.util.TickTaskQueue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Unloads an in-place loaded corpse magazine: empties it into a player GridItem
 * and auto-places it in the player's rig (or pocket).
 */
public class DetachCorpseMagPacketHandler {

    /**
     * Maximum corpse-to-player distance in blocks; requests from farther away are silently
     * ignored.
     */
    private static final double MAX_REACH = 2.0;

    public static void handle(DetachCorpseMagPacket packet, IPayloadContext context) {
        // enqueueWork runs the body on the main server thread rather than the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();

            Entity entity = player.level().getEntity(packet.entityId());
            if (!(entity instanceof CorpseEntity corpse)) return;
            if (corpse.distanceTo(player) > MAX_REACH) return;
            // Only a weapon the search has revealed can be unloaded.
            if (!CorpseSearchManager.isRevealed(packet.entityId(), packet.srcZone(), packet.srcX(), packet.srcY())) return;
            CharacterData corpseData = corpse.getSnapshot();

            // A null handle means nothing resolvable at that zone and position, so the request is
            // dropped; otherwise the stack is changed in place and save() is run before each
            // resync.
            CorpseWeaponResolver.Handle handle = CorpseWeaponResolver.resolve(corpseData, player,
                    packet.srcZone(), packet.srcX(), packet.srcY());
            if (handle == null) return;
            Item item = handle.stack().getItem();
            if (!(item instanceof FirearmItem gun)) return;
            ItemStack weaponStack = handle.stack();

            if (!gun.hasMagazineLoaded(weaponStack)) return;
            // A gun already mid-reload is left untouched, so overlapping unload and reload timers
            // cannot both act on it.
            if (gun.isReloading(weaponStack)) return;

            Item loadedMagazineItem = gun.getLoadedMagazineItem(weaponStack);
            // Falls back to the gun's default magazine item when the stack records no specific
            // one; if neither exists, nothing is changed.
            if (loadedMagazineItem == null) {
                loadedMagazineItem = gun.getMagazineItem();
            }
            if (loadedMagazineItem == null) return;

            // The reloading flag is saved and synced before the rounds are removed, so the client
            // sees the gun as busy for the whole unload window.
            gun.setReloading(weaponStack, true);
            handle.save().run();
            syncCorpse(player, corpse, corpseData);

            // Deadline in server ticks, e.g. current tick 1000 plus 40 unload ticks gives clearAt
            // 1040.
            final int clearAt = player.getServer().getTickCount() + gun.getUnloadTicks(weaponStack);
            TickTaskQueue.schedule(new TickTask(clearAt, () -> {
                // The weapon is resolved again instead of reusing weaponStack because the item at
                // that position may have changed by then; if it is no longer a firearm the flag is
                // not cleared, but the corpse is still resynced.
                CorpseWeaponResolver.Handle freshHandle = CorpseWeaponResolver.resolve(corpseData, player,
                        packet.srcZone(), packet.srcX(), packet.srcY());
                if (freshHandle != null) {
                    Item freshItem = freshHandle.stack().getItem();
                    if (freshItem instanceof FirearmItem freshGun) {
                        freshGun.setReloading(freshHandle.stack(), false);
                        freshHandle.save().run();
                    }
                }
                syncCorpse(player, corpse, corpseData);
            }));

            // Copies the rounds first so the list outlives the clear on the next line.
            List<String> rounds = new ArrayList<>(gun.getMagazineRounds(weaponStack));
            gun.setMagazineRounds(weaponStack, List.of());
            gun.setMagazineLoaded(weaponStack, false);
            handle.save().run();
            syncCorpse(player, corpse, corpseData);

            ItemStack magStack = new ItemStack(loadedMagazineItem);
            // Rounds are written with the M9A3Mag17Item helper whatever item loadedMagazineItem
            // is.
            M9A3Mag17Item.setRounds(magStack, rounds);
            GridItemSizeRegistry.ItemSize magSize = GridItemSizeRegistry.getSize(loadedMagazineItem);
            // The magazine's grid footprint comes from the size registry and decides which
            // containers can take it.
            GridItem magItem = new GridItem(magStack, magSize.width(), magSize.height());

            CharacterData playerCharacter = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());

            boolean placed = false;

            // Auto-place in tactical rig if present
            EquipmentSlotData rigSlot = playerCharacter.getSlot(EquipmentSlotType.TACTICAL_RIG);
            // The rig inventory is loaded from the rig stack, and saved back only when addItem
            // found room.
            if (rigSlot != null && !rigSlot.isEmpty()) {
                ItemStack rigStack = rigSlot.getItem().getItem().getStack();
                if (rigStack.getItem() instanceof RigItem rig) {
                    GridInventory inv = RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
                    if (inv.addItem(magItem)) {
                        RigUtils.saveInventory(rigStack, inv, player.registryAccess());
                        placed = true;
                    }
                }
            }

            // Fallback: pocket if rig full/empty
            if (!placed && magItem.getWidth() == 1 && magItem.getHeight() == 1) {
                PocketInventory pockets = playerCharacter.getPocketInventory();
                for (int i = 0; i < 4; i++) {
                    if (pockets.getItem(i) == null) {
                        pockets.setItem(i, new PlacedItem(magItem, 0, 0));
                        placed = true;
                        break;
                    }
                }
            }

            // Fallback: drop in world if everything else fails
            if (!placed) {
                // Reached when neither rig nor pockets accepted the magazine, so the rounds are
                // never lost.
                player.drop(magStack, false);
            }

            // Rig, pockets and stash are resynced every time, including when the magazine was
            // dropped.
            CharacterSyncUtil.syncSlots(player, playerCharacter, EquipmentSlotType.TACTICAL_RIG);
            CharacterSyncUtil.syncPockets(player, playerCharacter);
            PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())),
                    new CustomPacketPayload[0]);
        });
    }

    /** Resyncs the corpse's new snapshot via CorpseSearchManager. */
    private static void syncCorpse(ServerPlayer player, CorpseEntity corpse, CharacterData corpseData) {
        // The whole snapshot is serialised with the player's registry access and sent as one
        // resync.
        CorpseSearchManager.sendResync(player, corpse, corpseData.saveNBT(player.registryAccess()));
    }
}
