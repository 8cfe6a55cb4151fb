// Stand-in for the host's AnimationProcessor: only the members the mod calls, written from those callers.
package software.bernie.geckolib.animation;

public class AnimationProcessor {
}
