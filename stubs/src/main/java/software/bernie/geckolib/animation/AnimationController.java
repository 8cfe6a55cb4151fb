// Stand-in for the host's AnimationController: only the members the mod calls, written from those callers.
package software.bernie.geckolib.animation;

public class AnimationController {
}
