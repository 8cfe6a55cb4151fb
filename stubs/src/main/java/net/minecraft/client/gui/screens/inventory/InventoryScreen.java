// Stand-in for the host's InventoryScreen: only the members the mod calls, written from those callers.
package net.minecraft.client.gui.screens.inventory;

public class InventoryScreen {
}
