// Stand-in for the host's GeckoLibUtil: only the members the mod calls, written from those callers.
package software.bernie.geckolib.util;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;

public final class GeckoLibUtil {
    private GeckoLibUtil() {
    }

    public static AnimatableInstanceCache createInstanceCache(GeoAnimatable animatable) {
        return new AnimatableInstanceCache(animatable);
    }

    /**
     * Ignores singletonObject, unlike GeckoLib, which picks a singleton cache when it is true.
     */
    public static AnimatableInstanceCache createInstanceCache(GeoAnimatable animatable, boolean singletonObject) {
        return new AnimatableInstanceCache(animatable);
    }
}
