/*
 * Handles a client request to reload a weapon lying in a searched corpse, using ammunition the
 * player carries. It first checks that the entity is a corpse within 2 blocks and that the weapon
 * cell is revealed. It also checks that the gun is neither mid-reload nor already full with a
 * round chambered. It then marks the weapon as reloading, saves it through the resolver handle,
 * and queues a tick task that clears the flag when the reload time ends. The reload itself runs at
 * once through the shared ReloadPacketHandler helpers, and each change to the corpse snapshot is
 * saved and resent to the player.
 */
package syvilor.network.corpse;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.entity.CorpseEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.firearm.FirearmItem;
import syvilor.loot.search.CorpseSearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.firearm.ReloadPacketHandler;
import syvilor.network.stash.SyncStashPacket;
import syvilor.stash.StashData;
import syvilor.util.TickTaskQueue;

import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ReloadCorpseWeaponPacketHandler {

    private static final double MAX_REACH = 2.0;

    public static void handle(ReloadCorpseWeaponPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();

            Entity entity = player.level().getEntity(packet.entityId());
            if (!(entity instanceof CorpseEntity corpse)) return;

            // Distance is measured between entity positions in blocks, so a player 2.5 blocks away
            // is refused.
            if (corpse.distanceTo(player) > MAX_REACH) return;
            // Only a weapon the search has revealed can be reloaded.
            if (!CorpseSearchManager.isRevealed(packet.entityId(), packet.srcZone(), packet.srcX(), packet.srcY())) return;

            CharacterData corpseData = corpse.getSnapshot();
            CorpseWeaponResolver.Handle handle = CorpseWeaponResolver.resolve(
                    corpseData, player, packet.srcZone(), packet.srcX(), packet.srcY());
            // A null handle means no weapon resolves at that cell; nothing has been changed yet,
            // so returning is enough.
            if (handle == null) return;

            Item item = handle.stack().getItem();
            if (!(item instanceof FirearmItem gun)) return;

            ItemStack weaponStack = handle.stack();
            if (gun.isReloading(weaponStack)) return;
            // This stops only when the magazine is full and a round is chambered; a full magazine
            // with an empty chamber still goes ahead.
            if (gun.isMagazineFull(weaponStack) && gun.hasChamberRound(weaponStack)) return;

            CharacterData playerCharacter = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());
            int reloadTicks = gun.getReloadTicks(weaponStack);
            // The flag is set even if neither helper later finds ammunition, and the scheduled
            // task clears it either way.
            gun.setReloading(weaponStack, true);
            gun.setSlideLocked(weaponStack, false);

            // Persist the reloading state before scheduling the tick timer.
            handle.save().run();
            syncCorpse(player, corpse, corpseData);

            // For example, a server tick count of 1000 and 40 reload ticks schedules the clear for
            // tick 1040.
            int clearAt = player.getServer().getTickCount() + reloadTicks;
            // The task captures corpseData and the packet's cell, not weaponStack. When it fires
            // it also resends the corpse plus the player's rig slots, pockets and stash.
            TickTaskQueue.schedule(new TickTask(clearAt, () -> {
                // Re-resolve at fire time so we mutate the current weapon stack.
                CorpseWeaponResolver.Handle freshHandle = CorpseWeaponResolver.resolve(
                        corpseData, player, packet.srcZone(), packet.srcX(), packet.srcY());
                if (freshHandle != null) {
                    Item freshItem = freshHandle.stack().getItem();
                    if (freshItem instanceof FirearmItem freshGun) {
                        freshGun.setReloading(freshHandle.stack(), false);
                        freshHandle.save().run();
                    }
                }
                syncCorpse(player, corpse, corpseData);
                CharacterSyncUtil.syncSlots(player, playerCharacter, EquipmentSlotType.TACTICAL_RIG);
                CharacterSyncUtil.syncPockets(player, playerCharacter);
                PacketDistributor.sendToPlayer(player, new SyncStashPacket(
                        stashData.getStash().saveNBT(player.registryAccess())));
            }));

            // Try a magazine swap first, falling back to loading loose rounds.
            boolean consumed = ReloadPacketHandler.tryMagazineReload(
                    player, playerCharacter, weaponStack, gun);
            if (!consumed) {
                ReloadPacketHandler.looseAmmoReload(
                        player, playerCharacter, weaponStack, gun);
            }

            // Persist whatever the helpers mutated.
            handle.save().run();
            syncCorpse(player, corpse, corpseData);
        });
    }

    /**
     * Serializes the whole snapshot with the player's registry access and sends it to this player
     * only.
     */
    private static void syncCorpse(ServerPlayer player, CorpseEntity corpse, CharacterData corpseData) {
        CorpseSearchManager.sendResync(player, corpse, corpseData.saveNBT(player.registryAccess()));
    }
}
