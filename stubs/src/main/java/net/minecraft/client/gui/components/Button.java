// Stand-in for the host's Button: only the members the mod calls, written from those callers.
package net.minecraft.client.gui.components;

public class Button {
}
