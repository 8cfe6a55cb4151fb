/*
 * Handles dropping a chosen magazine, from the player's inventory or from the same corpse, onto a
 * corpse weapon, and swaps it in at once. After reach and reveal checks, the magazine is extracted
 * from its owner's grid and put back untouched if the gun rejects it. The gun's old magazine item
 * and rounds are copied, the reloading flag is set and saved, and a tick task is queued to clear
 * it when the reload time ends. The swap then writes the new rounds onto the gun. The old magazine
 * is rebuilt as an item and placed in the corpse, or dropped at the player if no space is found.
 */
package syvilor.network.corpse;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.component.ModDataComponents;
import syvilor.entity.CorpseEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.loot.search.CorpseSearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.lootcontainer.PlayerZoneExtractor;
import syvilor.network.lootcontainer.PlayerZonePlacer;
import syvilor.util.TickTaskQueue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ReloadCorpseWeaponWithMagPacketHandler {

    private static final double MAX_REACH = 2.0;

    public static void handle(ReloadCorpseWeaponWithMagPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();

            Entity entity = player.level().getEntity(packet.entityId());
            if (!(entity instanceof CorpseEntity corpse)) return;

            if (corpse.distanceTo(player) > MAX_REACH) return;
            // The weapon, and a magazine taken from the corpse, must already be revealed.
            if (!CorpseSearchManager.isRevealed(packet.entityId(), packet.gunZone(), packet.gunX(), packet.gunY())) return;
            // A magazine from the player's own inventory needs no reveal check; one taken from the
            // corpse does.
            if (packet.magFromCorpse()
                    && !CorpseSearchManager.isRevealed(packet.entityId(), packet.magZone(), packet.magX(), packet.magY())) return;

            CharacterData corpseData = corpse.getSnapshot();
            CorpseWeaponResolver.Handle gunHandle = CorpseWeaponResolver.resolve(
                    corpseData, player, packet.gunZone(), packet.gunX(), packet.gunY());
            if (gunHandle == null) return;

            Item item = gunHandle.stack().getItem();
            if (!(item instanceof FirearmItem gun)) return;

            ItemStack weaponStack = gunHandle.stack();
            if (gun.isReloading(weaponStack)) return;

            CharacterData playerCharacter = player.getData(ModAttachments.CHARACTER.get());

            // Pull the magazine ItemStack out first; it is put back if it can't be used.
            CharacterData magOwner = packet.magFromCorpse() ? corpseData : playerCharacter;
            ItemStack magStack = PlayerZoneExtractor.extractFromPlayer(
                    magOwner, player, packet.magZone(), packet.magX(), packet.magY());
            // An empty stack means no magazine was found at that cell; nothing has changed yet, so
            // returning is enough.
            if (magStack.isEmpty()) return;

            // A magazine carrying the RELOADING component is refused just like an incompatible
            // one, and an absent component counts as false. Either way the stack goes back to the
            // exact owner and cell it came from.
            if (!gun.isCompatibleMagazine(magStack) || magStack.getOrDefault(ModDataComponents.RELOADING.get(), false)) {
                PlayerZoneExtractor.restoreToPlayer(
                        magOwner, player, packet.magZone(), packet.magX(), packet.magY(), magStack);
                return;
            }

            // The old state is captured before setMagazineRounds overwrites it. Both lists are
            // fresh copies, so later edits to the gun or to the new stack do not alter them.
            boolean hadMagazine = gun.hasMagazineLoaded(weaponStack);
            net.minecraft.world.item.Item oldMagazineItem = gun.getLoadedMagazineItem(weaponStack);
            List<String> oldRounds = new ArrayList<>(gun.getMagazineRounds(weaponStack));
            List<String> newRounds = new ArrayList<>(M9A3Mag17Item.getRounds(magStack));

            int reloadTicks = gun.getReloadTicks(weaponStack);
            gun.setReloading(weaponStack, true);
            gun.setSlideLocked(weaponStack, false);

            // Persist the reloading state before scheduling the tick timer.
            gunHandle.save().run();

            syncCorpse(player, corpse, corpseData);

            int clearAt = player.getServer().getTickCount() + reloadTicks;
            // This timer only clears the flag and resyncs the corpse; player-owned slots are
            // synced right away below instead.
            TickTaskQueue.schedule(new TickTask(clearAt, () -> {
                CorpseWeaponResolver.Handle freshHandle = CorpseWeaponResolver.resolve(
                        corpseData, player, packet.gunZone(), packet.gunX(), packet.gunY());
                if (freshHandle != null) {
                    Item freshItem = freshHandle.stack().getItem();
                    if (freshItem instanceof FirearmItem freshGun) {
                        freshGun.setReloading(freshHandle.stack(), false);
                        freshHandle.save().run();
                    }
                }
                syncCorpse(player, corpse, corpseData);
            }));

            gun.setMagazineRounds(weaponStack, newRounds);
            // The extracted magStack is not put back anywhere; only its item type and rounds live
            // on, stored on the weapon.
            gun.setLoadedMagazineItem(weaponStack, magStack.getItem());
            // A round already in the chamber is kept; only an empty chamber is fed from the new
            // magazine.
            if (!gun.hasChamberRound(weaponStack)) {
                gun.chamberFromMag(weaponStack);
            }
            gun.setMagazineLoaded(weaponStack, true);

            // Persist the mag swap on the weapon side.
            gunHandle.save().run();

            // If no magazine was loaded, or its item is unknown, there is nothing to return.
            // Otherwise a fresh stack of that item gets the saved rounds and its registered grid
            // size. For example, a magazine registered as 1 wide and 2 high needs a free 1x2 spot
            // in the corpse, or it is dropped at the player.
            if (hadMagazine && oldMagazineItem != null) {
                ItemStack oldMag = new ItemStack(oldMagazineItem);
                M9A3Mag17Item.setRounds(oldMag, oldRounds);
                GridItemSizeRegistry.ItemSize magSize = GridItemSizeRegistry.getSize(oldMagazineItem);
                GridItem oldMagItem = new GridItem(oldMag, magSize.width(), magSize.height());
                if (!PlayerZonePlacer.tryPlaceAnywhere(corpseData, oldMagItem, player)) {
                    player.drop(oldMag, false);
                }
            }

            // Always sync corpse grids — the old mag may have been placed
            // into the corpse, and the new mag may have come from it.
            syncCorpse(player, corpse, corpseData);
            // Only sync player-owned slots if the new mag came from the
            // player — otherwise the player's state didn't change.
            if (!packet.magFromCorpse()) {
                CharacterSyncUtil.syncSlots(player, playerCharacter,
                        EquipmentSlotType.TACTICAL_RIG,
                        EquipmentSlotType.BACKPACK,
                        EquipmentSlotType.POUCH);
                CharacterSyncUtil.syncPockets(player, playerCharacter);
            }
        });
    }

    /**
     * Serializes the full corpse snapshot with the player's registry access and sends it to this
     * player only.
     */
    private static void syncCorpse(ServerPlayer player, CorpseEntity corpse, CharacterData corpseData) {
        CorpseSearchManager.sendResync(player, corpse, corpseData.saveNBT(player.registryAccess()));
    }
}
