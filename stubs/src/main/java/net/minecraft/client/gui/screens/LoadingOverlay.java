// Stand-in for the host's LoadingOverlay: only the type is used (instanceof).
package net.minecraft.client.gui.screens;

public class LoadingOverlay extends Overlay {
}
