/*
 * Acts as a GeckoLib item for Saiga9IconModel. One controller loops the idle clip, and getTick
 * pins time at zero, so the icon always shows the same frame.
 */
package syvilor.client.model.weapon.akm;

import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class Saiga9IconAnimatable extends Item implements GeoItem {

    /**
     * A per-instance cache built from this item and returned to GeckoLib by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Static, since the raw animation only names the looping idle clip and holds nothing per
     * instance.
     */
    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");

    public Saiga9IconAnimatable(Properties properties) {
        super(properties);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition time of 0 means no blend into idle. setAndContinue keeps the controller
        // running on every call.
        controllers.add(new AnimationController<>(this, "icon_ctrl", 0,
                state -> state.setAndContinue(ANIM_IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object itemStack) {
        // Always returns zero whatever the stack, so the idle clip never advances past its start.
        return 0.0;
    }
}
