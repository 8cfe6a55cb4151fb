// Stand-in for the host's BlockEntity: only the members the mod calls, written from those callers.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
