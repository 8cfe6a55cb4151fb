// Stand-in for the host's AnimationProcessor: keeps the model's bones and runs each controller's handler (no keyframes).
package software.bernie.geckolib.animation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, GeoBone> bones = new LinkedHashMap<>();
    private final GeoModel<T> model;

    public AnimationProcessor(GeoModel<T> model) {
        this.model = model;
    }

    public void registerBone(GeoBone bone) {
        bones.put(bone.getName(), bone);
        for (GeoBone child : bone.getChildBones()) registerBone(child);
    }

    public GeoBone getBone(String boneName) {
        return bones.get(boneName);
    }

    public Collection<GeoBone> getRegisteredBones() {
        return bones.values();
    }

    public void preAnimationSetup(AnimationState<T> animationState, double animTime) {
        animationState.animationTick = animTime;
    }

    public void tickAnimation(T animatable, GeoModel<T> model, AnimatableManager<T> animatableManager,
                              double animTime, AnimationState<T> state, boolean crashWhenCantFindBone) {
        // This only runs each handler and ignores the returned PlayState and the time and bone
        // arguments, while GeckoLib also applies keyframes to bones.
        for (AnimationController<T> controller : animatableManager.getAnimationControllers().values()) {
            state.withController(controller);
            controller.getStateHandler().handle(state);
        }
        animatableManager.finishFirstTick();
    }
}
