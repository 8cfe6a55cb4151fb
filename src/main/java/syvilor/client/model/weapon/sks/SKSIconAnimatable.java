/*
 * Animatable for the SKS icon. Its single controller loops idle at speed zero, and getTick always
 * returns 0, so time never moves the model off the first idle pose. SKSIconModel then writes the
 * displayed pose onto the gun bone.
 */
package syvilor.client.model.weapon.sks;

import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class SKSIconAnimatable extends Item implements GeoItem {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");

    public SKSIconAnimatable(Properties properties) {
        super(properties);
    }
    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "icon_ctrl", 0, state -> {
            // Speed zero is set on every call, so the idle clip never advances.
            state.getController().setAnimationSpeed(0);
            return state.setAndContinue(ANIM_IDLE);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    /**
     * A constant tick means the icon renders the same regardless of game time.
     */
    @Override
    public double getTick(Object animatable) { return 0; }
}
