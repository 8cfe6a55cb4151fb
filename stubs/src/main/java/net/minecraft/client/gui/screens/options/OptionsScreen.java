// Stand-in for the host's OptionsScreen: only the members the mod calls, written from those callers.
package net.minecraft.client.gui.screens.options;

public class OptionsScreen {
}
