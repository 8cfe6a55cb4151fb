/*
 * A GeckoLib item that never animates: its one controller stops on every evaluation and its tick
 * clock is pinned at zero. The icon model below loads its files for this type, so whatever it
 * renders stays in a fixed pose.
 */
package syvilor.client.model.weapon.vpo101;

import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class VPO101IconAnimatable extends Item implements GeoItem {

    /**
     * Built once from this instance and returned as is by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public VPO101IconAnimatable(Properties properties) {
        super(properties);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Zero transition ticks, and the handler answers STOP on every call, so no animation is
        // ever started.
        controllers.add(new AnimationController<>(this, "icon_ctrl", 0, state -> PlayState.STOP));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object o) {
        // Always zero, so any time-driven animation sees a clock that never moves.
        return 0;
    }
}
