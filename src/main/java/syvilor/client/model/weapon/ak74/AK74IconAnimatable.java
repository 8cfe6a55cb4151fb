/*
 * Provides the AK74 icon animatable with one controller that always loops idle. getTick returns 0,
 * so animation time never advances and the idle clip stays at its start regardless of game time.
 */
package syvilor.client.model.weapon.ak74;

import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class AK74IconAnimatable extends Item implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");

    public AK74IconAnimatable(Properties properties) {
        super(properties);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "icon_ctrl", 0, state ->
                state.setAndContinue(ANIM_IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Fixed at zero so every render of the icon shows the same pose.
     */
    @Override
    public double getTick(Object object) {
        return 0;
    }
}
