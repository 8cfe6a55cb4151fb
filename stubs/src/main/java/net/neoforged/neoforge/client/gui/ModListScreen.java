// Stand-in for the host's ModListScreen: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.client.gui;

public class ModListScreen {
}
