// Stand-in for the host's Screen: only the members the mod calls, written from those callers.
package net.minecraft.client.gui.screens;

public class Screen {
}
