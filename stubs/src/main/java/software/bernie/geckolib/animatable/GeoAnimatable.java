// Stand-in for the host's GeoAnimatable: only the members the mod calls, written from those callers.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

public interface GeoAnimatable {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /**
     * This always returns 0 here, whereas GeckoLib's animatables report a running tick.
     */
    default double getTick(Object object) {
        return 0;
    }

    default boolean shouldPlayAnimsWhileGamePaused() {
        return false;
    }
}
