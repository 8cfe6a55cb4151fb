// Stand-in for the host's ItemDisplayContext: only the members the mod calls, written from those callers.
package net.minecraft.world.item;

public class ItemDisplayContext {
}
