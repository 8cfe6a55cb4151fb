// Stand-in for the host's GuiEventListener: only the members the mod calls, written from those callers.
package net.minecraft.client.gui.components.events;

public class GuiEventListener {
}
