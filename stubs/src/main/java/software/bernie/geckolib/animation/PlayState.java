// Stand-in for the host's PlayState: only the members the mod calls, written from those callers.
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE,
    STOP
}
