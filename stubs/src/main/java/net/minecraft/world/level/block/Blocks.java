// Stand-in for the host's Blocks: only the members the mod calls, written from those callers.
// BY_ID lists the vanilla blocks with their ids so the registry stand-in can register them.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockSetType;

public class Blocks {
    public static final Map<String, Block> BY_ID = new LinkedHashMap<>();

    public static final Block AIR = reg("air", new Block(Properties.of().air()));
    public static final Block STONE = reg("stone", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block DIRT = reg("dirt", new Block(Properties.of().strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block COARSE_DIRT = reg("coarse_dirt", new Block(Properties.of().strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block ROOTED_DIRT = reg("rooted_dirt", new Block(Properties.of().strength(0.5F).sound(SoundType.GRAVEL)));
    /**
     * Sand, glass panes, iron bars and the tall plants are plain Block here with no extra
     * behaviour, whereas the game gives them falling, connecting and two-block-tall block classes.
     */
    public static final Block SAND = reg("sand", new Block(Properties.of().strength(0.5F).sound(SoundType.SAND)));
    public static final Block RED_SAND = reg("red_sand", new Block(Properties.of().strength(0.5F).sound(SoundType.SAND)));
    public static final Block GLASS = reg("glass", new Block(Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block GLASS_PANE = reg("glass_pane", new Block(Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block IRON_BARS = reg("iron_bars", new Block(Properties.of().strength(5.0F, 6.0F).sound(SoundType.METAL).noOcclusion()));
    public static final Block OBSIDIAN = reg("obsidian", new Block(Properties.of().strength(50.0F, 1200.0F)));
    public static final Block CRYING_OBSIDIAN = reg("crying_obsidian", new Block(Properties.of().strength(50.0F, 1200.0F)));
    public static final Block TALL_GRASS = reg("tall_grass", new Block(Properties.of().noCollission().instabreak().sound(SoundType.GRASS)));
    public static final Block LARGE_FERN = reg("large_fern", new Block(Properties.of().noCollission().instabreak().sound(SoundType.GRASS)));
    public static final Block OAK_PLANKS = reg("oak_planks", new Block(Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD)).withTags(BlockTags.PLANKS));
    public static final Block OAK_DOOR = reg("oak_door", new DoorBlock(BlockSetType.OAK, Properties.of().strength(3.0F).sound(SoundType.WOOD).noOcclusion()).withTags(BlockTags.DOORS, BlockTags.WOODEN_DOORS));
    public static final Block IRON_DOOR = reg("iron_door", new DoorBlock(BlockSetType.IRON, Properties.of().strength(5.0F).sound(SoundType.METAL).noOcclusion()).withTags(BlockTags.DOORS));
    public static final Block LIGHT = reg("light", new LightBlock(Properties.of().strength(-1.0F, 3600000.8F).noCollission().replaceable()));

    private static Block reg(String name, Block block) {
        BY_ID.put("minecraft:" + name, block);
        return block;
    }
}
