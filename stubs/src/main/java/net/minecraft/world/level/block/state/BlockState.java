// Stand-in for the host's BlockState: only the members the mod calls, written from those callers.
// A block plus the values of its properties; setValue returns a new state.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean is(TagKey<Block> tag) { return block.isInTag(tag); }
    public boolean isAir() { return block.properties().isAir(); }
    public boolean isSolid() { return !isAir() && block.properties().hasCollision(); }
    public boolean canOcclude() { return block.properties().canOcclude(); }
    public SoundType getSoundType() { return block.properties().soundType(); }
    /**
     * Always empty here, even for waterlogged blocks; the game's gives the block's fluid.
     */
    public FluidState getFluidState() { return FluidState.EMPTY; }
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return block.properties().destroyTime(); }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        // Only a full cube or nothing here; the game's returns the block's own shape.
        return block.properties().hasCollision() ? Shapes.block() : Shapes.empty();
    }

    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        return block.properties().hasCollision() && block.properties().canOcclude();
    }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    public boolean hasProperty(Property<?> p) { return values.containsKey(p); }

    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + block);
        return p.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + block);
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(p, value);
        return new BlockState(block, m);
    }

    @Override
    public boolean equals(Object o) { return o instanceof BlockState s && s.block == block && s.values.equals(values); }

    @Override
    public int hashCode() { return System.identityHashCode(block) * 31 + values.hashCode(); }

    @Override
    public String toString() { return "Block{" + block + "}" + values; }
}
