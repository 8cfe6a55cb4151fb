// Stand-in for the host's AnimatableManager: holds the animatable's controllers and its update times.
package software.bernie.geckolib.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers;
    private double firstTickTime = -1;
    private double lastUpdateTime;
    private boolean isFirstTick = true;

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar();
        animatable.registerControllers(registrar);
        Map<String, AnimationController<T>> map = new LinkedHashMap<>();
        for (AnimationController<?> c : registrar.controllers.values()) map.put(c.getName(), (AnimationController<T>) c);
        this.controllers = map;
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return controllers;
    }

    public double getFirstTickTime() {
        return firstTickTime;
    }

    public void startedAt(double time) {
        this.firstTickTime = time;
    }

    public boolean isFirstTick() {
        return isFirstTick;
    }

    public void finishFirstTick() {
        this.isFirstTick = false;
    }

    public double getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void updatedAt(double time) {
        this.lastUpdateTime = time;
    }

    /** Collects the controllers an animatable registers. */
    public static class ControllerRegistrar {
        final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

        public ControllerRegistrar add(AnimationController<?> controller) {
            controllers.put(controller.getName(), controller);
            return this;
        }

        public ControllerRegistrar add(AnimationController<?>... controllers) {
            for (AnimationController<?> c : controllers) add(c);
            return this;
        }
    }
}
