// Stand-in for the host's Slot: only the members the mod calls, written from those callers.
package net.minecraft.world.inventory;

public class Slot {
}
