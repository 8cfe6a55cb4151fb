// Stand-in for the host's FeatureFlags: only the members the mod calls, written from those callers.
package net.minecraft.world.flag;

public class FeatureFlags {
}
