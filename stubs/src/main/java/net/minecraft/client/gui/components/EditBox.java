// Stand-in for the host's EditBox: only the members the mod calls, written from those callers.
package net.minecraft.client.gui.components;

public class EditBox {
}
