/*
 * Ground cache loot container made animatable through GeckoLib. All inventory, loot and search
 * handling is inherited from LootContainerBlockEntity, and this class adds only its type and
 * animation cache.
 */
package syvilor.blocks.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class GroundCacheBlockEntity extends LootContainerBlockEntity implements GeoBlockEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    public GroundCacheBlockEntity(BlockPos pos, BlockState state) {
        // Passes its own holder so the entity's type is GROUND_CACHE_CONTAINER rather than the
        // shared LOOT_CONTAINER.
        super(ModBlockEntities.GROUND_CACHE_CONTAINER.get(), pos, state);
    }
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
