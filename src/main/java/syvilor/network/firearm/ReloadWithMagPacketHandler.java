/*
 * Reloads a weapon with one magazine chosen by the client. `handle` checks both locations against
 * the raid guard, finds the weapon through `ReloadPacketHandler.locate`, and finds the magazine
 * through `locateMagazine`, which reuses the weapon's grid when both lie in it. It may fill the
 * magazine through `ReloadPacketHandler.loadRoundsIntoMagazine`, then swaps it in. It saves the
 * magazine's place before the weapon's, returns the old magazine, syncs the pockets and stash, and
 * schedules clearing of the reloading flag. Unlike the automatic reload, it accepts an empty
 * magazine and always applies the skill timing and XP.
 */
package syvilor.network.firearm;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.component.ModDataComponents;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.network.character.CharacterSyncUtil;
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

import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server side of reloading a weapon with one chosen magazine. The magazine is taken from where the
 * client says it lies, optionally topped up with loose rounds first, and swapped into the weapon;
 * the magazine that was in the weapon takes the freed spot when it fits there. The weapon stays
 * flagged as reloading for its reload ticks.
 */
public class ReloadWithMagPacketHandler {

    public static void handle(ReloadWithMagPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // Either location being blocked by the raid guard cancels the whole reload.
            if (RaidStashGuard.blocks(player, packet.weaponSource())
                    || RaidStashGuard.blocks(player, packet.magSource())) return;
            // A magazine is never taken from an equipment slot.
            if (packet.magSource() == DragSource.EQUIPMENT) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stash = player.getData(ModAttachments.STASH.get());

            ReloadPacketHandler.ItemRef weapon = locateWeapon(player, character, stash, packet);
            if (weapon == null || !(weapon.stack().getItem() instanceof FirearmItem gun)) return;
            ItemStack weaponStack = weapon.stack();
            if (!gun.hasRequiredParts(weaponStack)) return;
            if (gun.isReloading(weaponStack)) return;

            ReloadPacketHandler.ItemRef mag = locateMagazine(player, character, stash, packet, weapon);
            if (mag == null) return;
            ItemStack magStack = mag.stack();
            // An incompatible magazine, or one flagged as reloading, ends the request with nothing
            // changed.
            if (!gun.isCompatibleMagazine(magStack)) return;
            if (magStack.getOrDefault(ModDataComponents.RELOADING.get(), false)) return;

            if (packet.looseRounds() > 0) {
                // Only a rig grid is also a round source, so the one lying in the rig is shared.
                ReloadPacketHandler.loadRoundsIntoMagazine(player, character, stash, magStack,
                        packet.looseRounds(), weapon.source() == DragSource.RIG ? weapon : mag);
            }

            // The old magazine's state is captured before the setters below overwrite it.
            boolean hadMagazine = gun.hasMagazineLoaded(weaponStack);
            Item oldMagazineItem = gun.getLoadedMagazineItem(weaponStack);
            List<String> oldRounds = new ArrayList<>(gun.getMagazineRounds(weaponStack));

            // Magazine swaps get faster with the weapon-class skill and train Mag Drills.
            int reloadTicks = Math.round(gun.getReloadTicks(weaponStack)
                    * SkillEffects.reloadTicksMultiplier(player, gun.getWeaponClass()));
            // No return follows this point, so XP is only awarded for a swap that really happens.
            SkillManager.award(player, Skill.MAG_DRILLS, SkillXpRules.MAG_DRILLS_PER_RELOAD);
            gun.setReloading(weaponStack, true);
            gun.setSlideLocked(weaponStack, false);

            // The chosen magazine leaves its location before its rounds are copied into the
            // weapon, even if it holds no rounds.
            mag.remove().run();
            gun.setMagazineRounds(weaponStack, M9A3Mag17Item.getRounds(magStack));
            gun.setLoadedMagazineItem(weaponStack, magStack.getItem());
            // A round already in the chamber is kept.
            if (!gun.hasChamberRound(weaponStack)) gun.chamberFromMag(weaponStack);
            gun.setMagazineLoaded(weaponStack, true);

            // The magazine's place first, then the weapon, so a grid shared by both is written
            // with every edit.
            mag.save().run();
            weapon.save().run();

            // The old magazine is put back only once everything is saved, so placing it elsewhere
            // on the player can't be overwritten by a stale copy of the same grid.
            if (hadMagazine && oldMagazineItem != null) {
                ItemStack oldMag = new ItemStack(oldMagazineItem);
                M9A3Mag17Item.setRounds(oldMag, oldRounds);
                // Only the item type and the saved rounds carry over to the returned magazine.
                returnMagazine(player, character, stash, packet, mag, oldMag);
            }
            // Only pockets and stash are resent here; rig, backpack and pouch are resent by
            // `returnMagazine` when it places the magazine anywhere on the player.
            CharacterSyncUtil.syncPockets(player, character);
            PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.getStash().saveNBT(player.registryAccess())));

            // The flag clears at an absolute server tick; for example, tick 500 plus 30 reload
            // ticks clears it at tick 530.
            TickTaskQueue.schedule(new TickTask(player.getServer().getTickCount() + reloadTicks, () -> {
                ReloadPacketHandler.ItemRef fresh = locateWeapon(player, character, stash, packet);
                if (fresh != null && fresh.stack().getItem() instanceof FirearmItem freshGun) {
                    freshGun.setReloading(fresh.stack(), false);
                    fresh.save().run();
                }
            }));
        });
    }

    /**
     * The weapon's container position is passed on, so a weapon lying in a world container can be
     * found on this path.
     */
    private static ReloadPacketHandler.ItemRef locateWeapon(ServerPlayer player, CharacterData character,
                                                           StashData stash, ReloadWithMagPacket packet) {
        return ReloadPacketHandler.locate(player, character, stash, packet.weaponSource(),
                packet.weaponGridX(), packet.weaponGridY(), packet.weaponPocketSlot(),
                packet.weaponEquipmentSlot(), packet.weaponContainerPos());
    }

    /**
     * A magazine in the same grid as the weapon is looked up in the weapon's own inventory, so
     * both edits land on one grid and one save.
     */
    private static ReloadPacketHandler.ItemRef locateMagazine(ServerPlayer player, CharacterData character,
                                                             StashData stash, ReloadWithMagPacket packet,
                                                             ReloadPacketHandler.ItemRef weapon) {
        // The two count as one grid when the weapon sits in a grid, both sources match, and for
        // world containers both positions are equal.
        boolean sameGrid = weapon.inventory() != null && packet.magSource() == packet.weaponSource()
                && (packet.magSource() != DragSource.CONTAINER
                        || packet.magContainerPos().equals(packet.weaponContainerPos()));
        if (sameGrid) {
            PlacedItem placed = weapon.inventory().getItemAt(packet.magGridX(), packet.magGridY());
            // An empty cell, or a cell covered by the weapon itself (matched by stack identity),
            // yields no magazine.
            if (placed == null || placed.getItem().getStack() == weapon.stack()) return null;
            return new ReloadPacketHandler.ItemRef(placed.getItem().getStack(), packet.magSource(),
                    weapon.inventory(), () -> weapon.inventory().removeItem(placed), weapon.save());
        }
        // A magazine is never looked up by equipment slot.
        return ReloadPacketHandler.locate(player, character, stash, packet.magSource(),
                packet.magGridX(), packet.magGridY(), packet.magPocketSlot(), null, packet.magContainerPos());
    }

    /**
     * The old magazine goes to the freed spot when it fits there, else anywhere on the player,
     * else the stash, else to the ground. A grid placed into is saved again.
     */
    private static void returnMagazine(ServerPlayer player, CharacterData character, StashData stash,
                                       ReloadWithMagPacket packet, ReloadPacketHandler.ItemRef freed,
                                       ItemStack oldMag) {
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(oldMag.getItem());
        GridItem item = new GridItem(oldMag, size.width(), size.height());

        // The old magazine tries the exact cell the new one left; a larger magazine that doesn't
        // fit there falls through.
        if (freed.inventory() != null && freed.inventory().canPlace(item, packet.magGridX(), packet.magGridY())) {
            freed.inventory().placeItem(new PlacedItem(item, packet.magGridX(), packet.magGridY()));
            freed.save().run();
            return;
        }
        // A pocket magazine goes back into the same pocket slot while that slot is still empty.
        if (freed.source() == DragSource.POCKET && packet.magPocketSlot() >= 0
                && character.getPocketInventory().getItem(packet.magPocketSlot()) == null) {
            character.getPocketInventory().setItem(packet.magPocketSlot(), new PlacedItem(item, 0, 0));
            return;
        }
        // After placing anywhere on the player, the rig, backpack and pouch slots are resent.
        if (PlayerZonePlacer.tryPlaceAnywhere(character, item, player)) {
            CharacterSyncUtil.syncSlots(player, character,
                    syvilor.inventory.equipment.EquipmentSlotType.TACTICAL_RIG,
                    syvilor.inventory.equipment.EquipmentSlotType.BACKPACK,
                    syvilor.inventory.equipment.EquipmentSlotType.POUCH);
            return;
        }
        // The stash is tried only while the raid guard allows it, and the magazine is dropped as
        // the last resort.
        if (!RaidStashGuard.blocks(player) && stash.getStash().addItem(item)) return;
        player.drop(oldMag, false);
    }
}
