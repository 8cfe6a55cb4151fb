// Stand-in for the host's OptionsScreen: a Screen that returns to its parent on close.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class OptionsScreen extends Screen {
    private final Screen lastScreen;
    private final Options options;

    /**
     * No option buttons are built here, unlike Minecraft's OptionsScreen.
     */
    public OptionsScreen(Screen lastScreen, Options options) {
        super(Component.translatable("options.title"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override public void onClose() { if (minecraft != null) minecraft.setScreen(lastScreen); }
}
