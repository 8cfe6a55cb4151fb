/*
 * Supply crate loot container as a GeckoLib animatable block entity, with inventory, loot and
 * search handling inherited from LootContainerBlockEntity. This class adds only its type and
 * animation cache.
 */
package syvilor.blocks.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class SupplyCrateBlockEntity extends LootContainerBlockEntity implements GeoBlockEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    public SupplyCrateBlockEntity(BlockPos pos, BlockState state) {
        // Its container type comes from the block. The parent's SUPPLY_CRATE fallback applies only
        // to blocks that are not a LootContainerBlock.
        super(ModBlockEntities.SUPPLY_CRATE_CONTAINER.get(), pos, state);
    }
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
