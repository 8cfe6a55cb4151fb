// Stand-in for the host's GeoModel: resource getters for subclasses plus bone lookup; no model files are loaded.
package software.bernie.geckolib.model;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationProcessor;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public abstract class GeoModel<T extends GeoAnimatable> {
    private final AnimationProcessor<T> processor = new AnimationProcessor<>(this);
    private final BakedGeoModel bakedModel = new BakedGeoModel(List.of());

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public BakedGeoModel getBakedModel(ResourceLocation location) {
        // This ignores the location and always returns one empty model, whereas GeckoLib reads its
        // cache of loaded models.
        return bakedModel;
    }

    public boolean crashIfBoneMissing() {
        return false;
    }

    public AnimationProcessor<T> getAnimationProcessor() {
        return processor;
    }

    public Optional<GeoBone> getBone(String name) {
        return Optional.ofNullable(processor.getBone(name));
    }

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }

    /** Runs the controllers for one render, then the model's custom animations. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState, float partialTick) {
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        // Unlike GeckoLib, every call advances the time, with no check for a paused game or a
        // repeated frame.
        double tick = animatable.getTick(animatable) + partialTick;
        if (manager.getFirstTickTime() == -1) manager.startedAt(tick);
        manager.updatedAt(tick);
        double animTime = manager.getLastUpdateTime() - manager.getFirstTickTime();
        processor.preAnimationSetup(animationState, animTime);
        processor.tickAnimation(animatable, this, manager, animTime, animationState, crashIfBoneMissing());
        setCustomAnimations(animatable, instanceId, animationState);
    }
}
