// Stand-in for the host's FeatureFlagSet: only the members the mod calls, written from those callers.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    static final FeatureFlagSet DEFAULT = new FeatureFlagSet();

    private FeatureFlagSet() {}
}
