// Stand-in for the host's Path: only the members the mod calls, written from those callers.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class Path {
    private final BlockPos target;
    private final boolean reached;

    public Path(BlockPos target, boolean reached) { this.target = target; this.reached = reached; }

    public boolean canReach() { return reached; }
    public BlockPos getTarget() { return target; }
}
