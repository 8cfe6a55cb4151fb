package syvilor.loot;

import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * Defines a spawn point for ground loot in a dimension.
 *
 * @param pos     Block position where the item should spawn
 * @param entries Possible loot drops for this spawn
 */
public record GroundLootSpawnPoint(
        BlockPos pos,
        List<GroundLootEntry> entries
) {}
