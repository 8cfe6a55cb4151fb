// Stand-in for the host's Block: only the members the mod calls, written from those callers.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_ALL = 3;

    private final Map<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();
    private final Set<TagKey<Block>> tags = new HashSet<>();
    private BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        this.defaultState = new BlockState(this, defaults);
    }

    /** Adds a property with its default value to this block's states. */
    protected <T extends Comparable<T>> void addProperty(Property<T> p, T defaultValue) {
        defaults.put(p, defaultValue);
        defaultState = new BlockState(this, defaults);
    }

    protected final void registerDefaultState(BlockState state) { defaultState = state; }

    public final BlockState defaultBlockState() { return defaultState; }

    @SafeVarargs
    public final Block withTags(TagKey<Block>... keys) {
        for (TagKey<Block> k : keys) tags.add(k);
        return this;
    }

    /**
     * Tags live on the block object here, set through withTags, rather than coming from loaded tag
     * data as in the game.
     */
    public boolean isInTag(TagKey<Block> tag) { return tags.contains(tag); }

    @Override
    public Item asItem() { return Item.BY_BLOCK.getOrDefault(this, Items.AIR); }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath();
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? super.toString() : id.toString();
    }
}
