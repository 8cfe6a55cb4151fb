// Stand-in for the host's SlotAccess: only the members the mod calls, written from those callers.
package net.minecraft.world.entity;

public class SlotAccess {
}
