/*
 * Block with only default behaviour, plus a static helper that sends a player their own stash and
 * character data.
 */
package syvilor.blocks;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.network.character.SyncCharacterPacket;
import syvilor.network.stash.SyncStashPacket;
import syvilor.stash.StashData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.network.PacketDistributor;

public class StashBlock extends Block {

    public StashBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Serialises the stash with the player's registry access, which item data needs, and sends it,
     * then writes the character attachment into a fresh tag and sends that as a second packet;
     * both go only to this player.
     */
    public static void openStash(ServerPlayer player) {
        StashData stash = player.getData(ModAttachments.STASH.get());
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());

        PacketDistributor.sendToPlayer(player,
                new SyncStashPacket(stash.getStash().saveNBT(player.registryAccess())));

        CompoundTag tag = new CompoundTag();
        character.save(tag, player.registryAccess());
        PacketDistributor.sendToPlayer(player, new SyncCharacterPacket(tag));
    }
}
