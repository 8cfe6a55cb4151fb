// Stand-in for the host's Font: only the members the mod calls, written from those callers.
package net.minecraft.client.gui;

public class Font {
}
