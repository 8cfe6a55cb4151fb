/*
 * Acts as a GeckoLib item that Saiga12KIconModel can render. It owns its instance cache and
 * registers one controller that drives the icon.
 */
package syvilor.client.model.weapon.akm;

import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Saiga12 图标专用 GeckoLib 动画物品占位类。
 *
 * 动画 controller 只循环播放 idle，getTick 固定返回 0，图标保持固定帧。
 */
public class Saiga12KIconAnimatable extends Item implements GeoItem {

    /**
     * A per-instance cache built from this item. GeckoLib reaches per-stack animation data through
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Static and shared by every instance, since it only names the looping idle clip.
     */
    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");

    public Saiga12KIconAnimatable(Properties properties) {
        super(properties);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition time of 0 starts idle with no blend. setAndContinue re-sets the clip on
        // each call and keeps the controller playing.
        controllers.add(new AnimationController<>(this, "icon_ctrl", 0,
                state -> state.setAndContinue(ANIM_IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object itemStack) {
        // The stack argument is ignored, so every stack reads the same zero tick.
        return 0.0;
    }
}
