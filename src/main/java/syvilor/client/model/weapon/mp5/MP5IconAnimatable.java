/*
 * Provides a GeckoLib item animatable for MP5 icon rendering, whose single controller always
 * requests the looping idle clip. Because getTick returns 0, the animation clock never advances,
 * so the icon stays at the start of the idle clip.
 */
package syvilor.client.model.weapon.mp5;

import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Idle-only GeoItem animatable for MP5 icon rendering. Unlike {@link MP5ArmAnimatable} this
 * animatable does not register a keyframe sound handler.
 */
public class MP5IconAnimatable extends Item implements GeoItem {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");

    public MP5IconAnimatable(Properties properties) {
        super(properties);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // With a zero transition and a constant clip, the controller settles on idle at its first
        // evaluation and never changes state.
        controllers.add(new AnimationController<>(this, "icon_ctrl", 0,
                state -> state.setAndContinue(ANIM_IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object object) {
        return 0;
    }
}
