// Stand-in for the host's Overlay: a full-window layer above screens (loading overlay).
package net.minecraft.client.gui.screens;

public abstract class Overlay {
    public boolean isPauseScreen() { return true; }
}
