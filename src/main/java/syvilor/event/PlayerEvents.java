/*
 * Strips a player's raid gear when a raid is lost and pushes the emptied character to the owning
 * client and to everyone tracking the player. The corpse is built from the live character data
 * before any slot is cleared, and it is added to the level only when asked. The sync comes last,
 * so clients only ever receive the final, emptied state.
 */
package syvilor.event;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.entity.CorpseData;
import syvilor.entity.CorpseEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PocketInventory;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.character.SyncCharacterPacket;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Player-side gear handling when a raid is lost (abandoned, killed or missing in action): the gear
 * stays behind on a corpse and the player keeps only what the corpse never gets.
 */
public final class PlayerEvents {

    private PlayerEvents() {}

    /**
     * Leaves a corpse holding a copy of the player's character where they stand, then empties the
     * player's equipment slots and pockets 0 to 3. The special pocket slots 4 to 6 are kept: the
     * corpse copy has them cleared, so they are the only items the player takes home.
     */
    public static void wipeGearAndSpawnCorpse(ServerPlayer player) {
        // No damage source and no killer: the corpse keeps the default pose.
        wipeGearAndSpawnCorpse(player, null, null, true);
    }

    /**
     * As above for a death: the corpse records the damage source and killer and falls away from them.
     * Without {@code leaveCorpse} the gear is wiped and no corpse is left.
     */
    public static void wipeGearAndSpawnCorpse(ServerPlayer player, DamageSource source, LivingEntity killer,
                                              boolean leaveCorpse) {
        // The character attachment is the one object read for the corpse and then emptied, so the
        // order of the steps below matters.
        CharacterData character = player.getData(ModAttachments.CHARACTER);
        ServerLevel level = player.serverLevel();

        // Source and killer may both be null, as the one-argument overload passes; both corpse
        // objects are built while every slot is still full.
        CorpseData data = DeathHandler.createPlayerCorpseData(player, character, source, killer);
        CorpseEntity corpse = CorpseEntity.create(level, player.getX(), player.getY(), player.getZ(),
                character, player.getGameProfile().getName(),
                DeathHandler.RAID_CORPSE_LIFETIME_TICKS, data);
        // The corpse entity is always built, but without leaveCorpse it is never added to the
        // level.
        if (leaveCorpse) level.addFreshEntity(corpse);

        // The corpse took its own copy above, so clearing the player's slots leaves it intact.
        for (EquipmentSlotType type : EquipmentSlotType.values()) {
            character.getSlot(type).clear();
        }
        PocketInventory pockets = character.getPocketInventory();
        // The loop bound POCKET_COUNT is what leaves the higher pocket indices untouched.
        for (int i = 0; i < PocketInventory.POCKET_COUNT; i++) {
            pockets.removeItem(i);
        }

        // The whole character is serialised and sent, not only the changed slots; other players
        // get their update through CharacterSyncUtil.
        CompoundTag tag = new CompoundTag();
        character.save(tag, player.registryAccess());
        PacketDistributor.sendToPlayer(player, new SyncCharacterPacket(tag));
        CharacterSyncUtil.broadcastToTrackers(player, character);
    }
}
