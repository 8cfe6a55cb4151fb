// Stand-in for the host's LightBlock: only the members the mod calls, written from those callers.
package net.minecraft.world.level.block;

public class LightBlock {
}
