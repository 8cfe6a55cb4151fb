/*
 * Bundles one CharacterData and one StashData for a player. It serializes both into one tag under
 * the keys character and stash, and on load restores each part in place.
 */
package syvilor.character;

import syvilor.network.character.SyncCharacterPacket;
import syvilor.network.stash.SyncStashPacket;
import syvilor.stash.StashData;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public class PlayerData {
    private final CharacterData character = new CharacterData();
    private final StashData stash = new StashData();

    public CharacterData getCharacter() { return character; }
    public StashData getStash() { return stash; }

    public CompoundTag saveNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();

        CompoundTag characterTag = new CompoundTag();
        character.save(characterTag, provider);
        tag.put("character", characterTag);

        tag.put("stash", stash.save(provider));

        return tag;
    }

    /**
     * Sends the owner's current state as two packets, character first and stash second. Each
     * packet is built from the same save output used for persistence, with the player's registry
     * access as the provider.
     */
    public void sync(ServerPlayer player) {
        CompoundTag characterTag = new CompoundTag();
        character.save(characterTag, player.registryAccess());
        PacketDistributor.sendToPlayer(player, new SyncCharacterPacket(characterTag));

        CompoundTag stashTag = stash.save(player.registryAccess());
        PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashTag));
    }


    public void loadNBT(CompoundTag tag, HolderLookup.Provider provider) {
        // A missing section leaves that part's in-memory state unchanged.
        if (tag.contains("character")) {
            character.load(tag.getCompound("character"), provider);
        }

        if (tag.contains("stash")) {
            stash.load(tag.getCompound("stash"), provider);
        }
    }

}
