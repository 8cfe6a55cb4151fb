// Stand-in for the host's SelectWorldScreen: only the members the mod calls, written from those callers.
package net.minecraft.client.gui.screens.worldselection;

public class SelectWorldScreen {
}
