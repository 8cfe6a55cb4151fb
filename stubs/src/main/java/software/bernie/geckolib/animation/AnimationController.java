// Stand-in for the host's AnimationController: records its name, handler and settings; plays nothing.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.keyframe.event.SoundKeyframeEvent;

public class AnimationController<T extends GeoAnimatable> {
    /** Picks the animation for the current state. */
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    /** Called for sound keyframes. */
    @FunctionalInterface
    public interface SoundKeyframeHandler<A extends GeoAnimatable> {
        void handle(SoundKeyframeEvent<A> event);
    }

    protected final T animatable;
    protected final String name;
    protected final AnimationStateHandler<T> stateHandler;
    protected int transitionLength;
    protected double animationSpeed = 1;
    protected RawAnimation currentRawAnimation;
    protected boolean needsAnimationReload;
    protected SoundKeyframeHandler<T> soundKeyframeHandler;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    public String getName() {
        return name;
    }

    public AnimationStateHandler<T> getStateHandler() {
        return stateHandler;
    }

    public AnimationController<T> transitionLength(int ticks) {
        this.transitionLength = ticks;
        return this;
    }

    public AnimationController<T> setAnimationSpeed(double speed) {
        this.animationSpeed = speed;
        return this;
    }

    public void setAnimation(RawAnimation rawAnimation) {
        // A null or stageless animation is simply stored here, whereas GeckoLib stops the
        // controller; in every case only the field changes.
        if (rawAnimation == null || !rawAnimation.equals(currentRawAnimation) || needsAnimationReload) {
            this.currentRawAnimation = rawAnimation;
            this.needsAnimationReload = false;
        }
    }

    public RawAnimation getCurrentRawAnimation() {
        return currentRawAnimation;
    }

    public void forceAnimationReset() {
        this.needsAnimationReload = true;
    }

    public AnimationController<T> setSoundKeyframeHandler(SoundKeyframeHandler<T> handler) {
        // Nothing in this stub ever calls the handler, while GeckoLib calls it at each sound
        // keyframe.
        this.soundKeyframeHandler = handler;
        return this;
    }
}
