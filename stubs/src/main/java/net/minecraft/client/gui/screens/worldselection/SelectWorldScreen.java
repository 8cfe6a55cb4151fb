// Stand-in for the host's SelectWorldScreen: a Screen that returns to its parent on close.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SelectWorldScreen extends Screen {
    protected final Screen lastScreen;

    /**
     * No world list or buttons are built here.
     */
    public SelectWorldScreen(Screen lastScreen) {
        super(Component.translatable("selectWorld.title"));
        this.lastScreen = lastScreen;
    }

    @Override public void onClose() { if (minecraft != null) minecraft.setScreen(lastScreen); }
}
