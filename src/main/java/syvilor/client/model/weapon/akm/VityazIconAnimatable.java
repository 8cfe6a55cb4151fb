/*
 * Acts as a GeckoLib item for VityazIconModel. It holds one cache and one controller that loops
 * idle at a tick fixed at zero.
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
 * Vityaz 图标专用 GeckoLib 动画物品占位类，动画控制器说明见 Saiga12KIconAnimatable。
 */
public class VityazIconAnimatable extends Item implements GeoItem {

    /**
     * A per-instance cache built from this item and handed to GeckoLib through
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Static and shared, since it only names the looping idle clip.
     */
    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");

    public VityazIconAnimatable(Properties properties) {
        super(properties);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // With a transition time of 0, idle starts with no blend. setAndContinue keeps the
        // controller playing on each call.
        controllers.add(new AnimationController<>(this, "icon_ctrl", 0,
                state -> state.setAndContinue(ANIM_IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object itemStack) {
        // The stack argument is ignored, so every Vityaz icon reads tick zero and shows the same
        // frame.
        return 0.0;
    }
}
