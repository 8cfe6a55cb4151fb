// Stand-in for the host's FeatureFlags: only the members the mod calls, written from those callers.
package net.minecraft.world.flag;

public class FeatureFlags {
    /**
     * Both sets are the same flagless object here.
     */
    public static final FeatureFlagSet VANILLA_SET = FeatureFlagSet.DEFAULT;
    public static final FeatureFlagSet DEFAULT_FLAGS = FeatureFlagSet.DEFAULT;
}
