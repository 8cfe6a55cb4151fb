/*
 * Sends the acting player alone a short cue at their own position, using the stack's search-finish
 * sound; pickup plays louder and higher-pitched than drop.
 */
package syvilor.sounds;

import syvilor.loot.search.SearchSoundConfig;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;

/**
 * Small positional cues for direct inventory actions, played from the server.
 */
public class ItemActionSounds {

    private ItemActionSounds() {}

    public static void pickup(ServerPlayer player, ItemStack stack) {
        // Going through sendSound means an active contusion still muffles this cue.
        PositionalAudio.sendSound(player, player.position(),
            SearchSoundConfig.finishSoundFor(stack), SoundSource.PLAYERS, 0.8f, 1.1f);
    }

    public static void drop(ServerPlayer player, ItemStack stack) {
        PositionalAudio.sendSound(player, player.position(),
            SearchSoundConfig.finishSoundFor(stack), SoundSource.PLAYERS, 0.7f, 0.85f);
    }
}
