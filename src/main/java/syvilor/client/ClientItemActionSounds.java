/*
 * Plays short feedback sounds for inventory, trade and flea actions. The Player-based methods play
 * at the player's position with volume then pitch, and do nothing for a null player. The UI
 * methods play through the sound manager as non-positional UI sounds, where forUI takes pitch then
 * volume.
 */
package syvilor.client;

import syvilor.loot.search.SearchSoundConfig;
import syvilor.sounds.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ClientItemActionSounds {

    private ClientItemActionSounds() {
    }

    public static void playDragStart(Player player, ItemStack stack) {
        // Dragging an empty stack makes no sound.
        if (player == null || stack.isEmpty()) return;
        // Uses the sound SearchSoundConfig picks for finishing a search of this stack, at volume
        // 0.5 and pitch 1.3.
        player.playSound(SearchSoundConfig.finishSoundFor(stack), 0.5F, 1.3F);
    }

    public static void playDragEnd(Player player) {
        if (player == null) return;
        player.playSound(ModSounds.BUTTON_CLICK.get(), 0.4F, 1.0F);
    }

    public static void playTrade(Player player) {
        if (player == null) return;
        player.playSound(ModSounds.TRADE.get(), 0.7F, 1.0F);
    }

    public static void playUiClick() {
        // A single float to forUI is the pitch, so this click plays at normal pitch.
        Minecraft.getInstance().getSoundManager().play(
                net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                        ModSounds.BUTTON_CLICK.get(), 1.0F));
    }

    public static void playFleaResult(boolean success) {
        Minecraft mc = Minecraft.getInstance();
        // Success plays the trade sound at pitch 1.0 and volume 0.7. Failure plays the click at
        // pitch 0.9 and volume 0.4, the same sound as playTradeDenied.
        mc.getSoundManager().play(
                net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                        success ? ModSounds.TRADE.get() : ModSounds.BUTTON_CLICK.get(),
                        success ? 1.0F : 0.9F,
                        success ? 0.7F : 0.4F));
    }

    public static void playTradeDenied() {
        Minecraft.getInstance().getSoundManager().play(
                net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                        ModSounds.BUTTON_CLICK.get(), 0.9F, 0.4F));
    }

    /**
     * A flea-market click sounds the same as any UI click.
     */
    public static void playFleaClick() {
        playUiClick();
    }

}
