package syvilor.mixin;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.GeoReplacedEntity;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationProcessor;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.util.RenderUtil;

/**
 * Each GeoModel keeps a separate animation clock per instance id, instead of one shared clock.
 */
@Mixin(GeoModel.class)
public abstract class GeoModelClockMixin<T extends GeoAnimatable> {

    /**
     * These maps are per model object and keyed by instance id. Entries are only added or updated
     * here.
     */
    @Unique private final Map<Long, Double> syvilor$animTimeByInstance = new HashMap<>();
    @Unique private final Map<Long, Double> syvilor$lastGameTickTimeByInstance = new HashMap<>();
    @Unique private long syvilor$lastRenderedInstance = -1;

    @Shadow public abstract AnimationProcessor<T> getAnimationProcessor();
    @Shadow public abstract boolean crashIfBoneMissing();
    @Shadow public abstract void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState);

    /**
     * Per-instance animation clock. Replaces {@code handleAnimations} entirely: each
     * instance id keeps its own accumulated animation time, advanced by the change in the
     * manager's last update time since that instance was last updated.
     */
    @Inject(method = "handleAnimations", at = @At("HEAD"), cancellable = true)
    private void syvilor$perInstanceClock(T animatable, long instanceId,
                                                AnimationState<T> animationState,
                                                float partialTick, CallbackInfo ci) {
        // Cancelling at HEAD means vanilla handleAnimations never runs, so everything it must do
        // happens below.
        ci.cancel();

        Minecraft mc = Minecraft.getInstance();
        AnimatableManager<T> animatableManager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);

        // The TICK ticket may be absent. Entities then use tickCount, and other animatables use
        // the global render tick.
        Double currentTick = animationState.getData(DataTickets.TICK);

        if (currentTick == null)
            currentTick = animatable instanceof Entity entity ? (double)entity.tickCount : RenderUtil.getCurrentTick();

        // A first tick time of -1 means this manager has not started yet.
        if (animatableManager.getFirstTickTime() == -1d)
            animatableManager.startedAt(currentTick + partialTick);

        // Entities use the interpolated tick; other animatables count from their first tick.
        double currentFrameTime = !(animatable instanceof Entity) && !(animatable instanceof GeoReplacedEntity)
            ? currentTick - animatableManager.getFirstTickTime()
            : currentTick + partialTick;

        // A re-render of the same frame time does not advance time, and returns early only if this
        // instance was also the last one posed on the model.
        boolean isReRender = !animatableManager.isFirstTick()
            && currentFrameTime == animatableManager.getLastUpdateTime();

        if (isReRender && instanceId == this.syvilor$lastRenderedInstance) return;

        double animTime = this.syvilor$animTimeByInstance.getOrDefault(instanceId, 0d);

        // Advance this instance's clock by the time elapsed since it was last updated; while
        // the game is paused (and the animatable doesn't play through pauses) it stands still.
        if (!isReRender && (!mc.isPaused() || animatable.shouldPlayAnimsWhileGamePaused())) {
            animatableManager.updatedAt(currentFrameTime);

            double lastUpdateTime = animatableManager.getLastUpdateTime();
            // On an instance's first update the default equals lastUpdateTime, so its clock starts
            // at 0. Example: updates at 100.0 and then 100.5 give animTime 0 and then 0.5.
            double lastGameTickTime = this.syvilor$lastGameTickTimeByInstance.getOrDefault(instanceId, lastUpdateTime);
            animTime += lastUpdateTime - lastGameTickTime;
            this.syvilor$lastGameTickTimeByInstance.put(instanceId, lastUpdateTime);
        }

        // This is stored even while paused, so a new instance is recorded at 0.
        this.syvilor$animTimeByInstance.put(instanceId, animTime);

        // The per-instance time, not the manager's shared time, drives the animation.
        animationState.animationTick = animTime;
        AnimationProcessor<T> processor = getAnimationProcessor();
        processor.preAnimationSetup(animationState, animTime);

        // Models with no registered bones skip keyframe processing, but custom animations still
        // run.
        if (!processor.getRegisteredBones().isEmpty()) {
            processor.tickAnimation(animatable, (GeoModel<T>)(Object)this, animatableManager,
                animTime, animationState, crashIfBoneMissing());
        }

        this.syvilor$lastRenderedInstance = instanceId;
        setCustomAnimations(animatable, instanceId, animationState);
    }

}
