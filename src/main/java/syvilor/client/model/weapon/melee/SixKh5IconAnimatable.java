/*
 * Gives the 6kh5 inventory icon an animatable with one controller that plays the looping idle
 * animation on every pass. Because getTick returns 0, the animation time never advances, so each
 * icon render shows the idle pose as it stands at time 0.
 */
package syvilor.client.model.weapon.melee;

import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/** GeckoLib item for the 6kh5 inventory icon; its tick stays at 0. */
public class SixKh5IconAnimatable extends Item implements GeoItem {
    private final AnimatableInstanceCache cache =
            GeckoLibUtil.createInstanceCache(this);

    private static final RawAnimation ANIM_IDLE =
            RawAnimation.begin().thenLoop("idle");

    public SixKh5IconAnimatable(Properties properties) {
        super(properties);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller has no blend and no conditions; the predicate sets idle every pass and
        // continues.
        controllers.add(new AnimationController<>(this, "icon_ctrl", 0, state ->
                state.setAndContinue(ANIM_IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object o) {
        return 0;
    }
}
