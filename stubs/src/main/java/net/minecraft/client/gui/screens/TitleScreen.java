// Stand-in for the host's TitleScreen: a plain Screen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() { super(Component.translatable("narrator.screen.title")); }
    /**
     * fading is ignored; Minecraft fades the title screen in.
     */
    public TitleScreen(boolean fading) { this(); }
    @Override public boolean isPauseScreen() { return false; }
    @Override public boolean shouldCloseOnEsc() { return false; }
}
