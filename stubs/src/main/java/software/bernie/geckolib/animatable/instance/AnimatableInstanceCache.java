// Stand-in for the host's AnimatableInstanceCache: only the members the mod calls, written from those callers.
package software.bernie.geckolib.animatable.instance;

public class AnimatableInstanceCache {
}
