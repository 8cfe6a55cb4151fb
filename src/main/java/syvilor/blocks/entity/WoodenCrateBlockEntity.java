/*
 * A loot container block entity that also carries a GeckoLib animatable cache. The container logic
 * comes from LootContainerBlockEntity; this class only supplies its registered type and the cache.
 */
package syvilor.blocks.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Passes its own registered type upward, which requires WOODEN_CRATE_CONTAINER to be registered
 * before any instance is created.
 */
public class WoodenCrateBlockEntity extends LootContainerBlockEntity implements GeoBlockEntity {
    /**
     * One cache per block entity, built with this, so GeckoLib keeps animation state for this
     * instance alone.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    public WoodenCrateBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WOODEN_CRATE_CONTAINER.get(), pos, state);
    }
    /**
     * Left empty, so no animation controllers run here.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}
    /**
     * GeckoLib reads the cache through this method; every call returns the same instance.
     */
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
