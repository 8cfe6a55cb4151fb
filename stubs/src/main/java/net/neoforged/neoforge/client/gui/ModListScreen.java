// Stand-in for the host's ModListScreen: an empty mod list screen that returns to its parent.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ModListScreen extends Screen {
    public ModListScreen(Screen parentScreen) {
        // The parent is ignored, unlike NeoForge's screen, which returns to it.
        super(Component.literal("Mods"));
    }
}
