// Stand-in for the host's DoorBlock: only the members the mod calls, written from those callers.
package net.minecraft.world.level.block;

public class DoorBlock {
}
