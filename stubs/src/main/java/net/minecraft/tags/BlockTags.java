// Stand-in for the host's BlockTags: only the members the mod calls, written from those callers.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static final TagKey<Block> BASE_STONE_NETHER = TagKey.named("block", "base_stone_nether");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = TagKey.named("block", "base_stone_overworld");
    public static final TagKey<Block> COPPER_ORES = TagKey.named("block", "copper_ores");
    public static final TagKey<Block> DOORS = TagKey.named("block", "doors");
    public static final TagKey<Block> FENCES = TagKey.named("block", "fences");
    public static final TagKey<Block> FENCE_GATES = TagKey.named("block", "fence_gates");
    public static final TagKey<Block> IRON_ORES = TagKey.named("block", "iron_ores");
    public static final TagKey<Block> LEAVES = TagKey.named("block", "leaves");
    public static final TagKey<Block> LOGS = TagKey.named("block", "logs");
    public static final TagKey<Block> PLANKS = TagKey.named("block", "planks");
    public static final TagKey<Block> REDSTONE_ORES = TagKey.named("block", "redstone_ores");
    public static final TagKey<Block> STONE_BRICKS = TagKey.named("block", "stone_bricks");
    public static final TagKey<Block> TRAPDOORS = TagKey.named("block", "trapdoors");
    public static final TagKey<Block> WALLS = TagKey.named("block", "walls");
    public static final TagKey<Block> WOODEN_DOORS = TagKey.named("block", "wooden_doors");
    public static final TagKey<Block> WOOL = TagKey.named("block", "wool");
}
