// Stand-in for the host's ClickAction: only the members the mod calls, written from those callers.
package net.minecraft.world.inventory;

public enum ClickAction {
    PRIMARY, SECONDARY
}
