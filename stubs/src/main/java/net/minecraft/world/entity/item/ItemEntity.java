// Stand-in for the host's ItemEntity: only the members the mod calls, written from those callers.
package net.minecraft.world.entity.item;

public class ItemEntity {
}
