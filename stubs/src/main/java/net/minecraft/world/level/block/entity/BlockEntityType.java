// Stand-in for the host's BlockEntityType: only the members the mod calls, written from those callers.
package net.minecraft.world.level.block.entity;

public class BlockEntityType {
}
