package syvilor.client.screen;

import syvilor.sounds.ModSounds;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

/**
 * Base custom Button that plays the mod's click sound.
 * Use ModButton.modBuilder() instead of new Button.Builder().
 */
public class ModButton extends Button {

    protected ModButton(Builder builder) {
        super(builder);
    }

    @Override
    public void playDownSound(SoundManager handler) {
        // Replaces the vanilla click sound with the mod's own, at pitch 1.0.
        handler.play(SimpleSoundInstance.forUI(ModSounds.BUTTON_CLICK.get(), 1.0f));
    }

    /**
     * Builder whose build() creates a ModButton.
     */
    public static Builder modBuilder(Component message, OnPress onPress) {
        // The override makes build() produce a ModButton. A plain Builder would produce a vanilla
        // Button with the default sound.
        return new Builder(message, onPress) {
            @Override
            public Button build() {
                return build(ModButton::new);
            }
        };
    }
}
