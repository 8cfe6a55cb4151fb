/*
 * Wraps a CorpseEntity so that layers drawn on it, such as gear and uniform, get their own
 * GeckoLib animatable and cache while reading all state from the corpse. The corpse gear and
 * uniform models reach the corpse through getCorpse for its snapshot, side and ragdoll state.
 * getTick returns the corpse's tick count, so the animation clock follows the corpse's age.
 */
package syvilor.client.model;

import syvilor.entity.CorpseEntity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * GeckoLib animatable for gear drawn on a corpse. Plays and holds the {@code dead} animation,
 * ticking with the corpse's age.
 */
public class CorpseGearAnimatable implements GeoAnimatable {
    /**
     * Play-and-hold stops on the last frame of dead instead of looping, so the layer stays in the
     * final pose.
     */
    private static final RawAnimation ANIM_DEAD = RawAnimation.begin().thenPlayAndHold("dead");

    private final CorpseEntity corpse;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this, false);

    public CorpseGearAnimatable(CorpseEntity corpse) {
        this.corpse = corpse;
    }

    public CorpseEntity getCorpse() {
        return corpse;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Transition length 0 applies the animation with no blend-in; the predicate keeps the
        // controller on the dead animation each time it is polled.
        controllers.add(new AnimationController<>(this, "dead", 0, st -> st.setAndContinue(ANIM_DEAD)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object object) {
        return corpse.tickCount;
    }
}
