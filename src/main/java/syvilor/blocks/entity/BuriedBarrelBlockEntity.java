/*
 * Loot container block entity for the block bound to BURIED_BARREL_CONTAINER, made animatable
 * through GeckoLib. Inventory, loot rolling, search state and saving all come from
 * LootContainerBlockEntity, and this class only adds its own type and an animation cache.
 */
package syvilor.blocks.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class BuriedBarrelBlockEntity extends LootContainerBlockEntity implements GeoBlockEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    public BuriedBarrelBlockEntity(BlockPos pos, BlockState state) {
        // get() resolves the registered type, so this constructor works only after
        // ModBlockEntities has been registered.
        super(ModBlockEntities.BURIED_BARREL_CONTAINER.get(), pos, state);
    }
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
