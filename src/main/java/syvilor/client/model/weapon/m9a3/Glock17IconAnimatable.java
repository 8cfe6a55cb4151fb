/*
 * Defines a GeckoLib item for the Glock 17 icon. It has one controller that requests a looping
 * idle animation every frame, and it reports a constant tick so the animation clock never moves.
 */
package syvilor.client.model.weapon.m9a3;

import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class Glock17IconAnimatable extends Item implements GeoItem {
    /**
     * Holds per-instance animation state, which GeckoLib reads through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");

    public Glock17IconAnimatable(Properties properties) {
        super(properties);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 means idle starts with no blend, and setAndContinue keeps the
        // controller playing the loop.
        controllers.add(new AnimationController<>(this, "icon_ctrl", 0,
                state -> state.setAndContinue(ANIM_IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object object) {
        // Returning a constant tick means the idle loop's time never advances past its start.
        return 0;
    }
}
