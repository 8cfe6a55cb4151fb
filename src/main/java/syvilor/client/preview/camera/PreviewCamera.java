package syvilor.client.preview.camera;

import net.minecraft.util.Mth;

/**
 * Rotation / zoom state of the model viewer camera.
 * It works with target angles + exponential interpolation so movements
 * are smooth even when input arrives in discrete steps (scroll wheel,
 * drag events, double click).
 */
public class PreviewCamera {

    /**
     * Pitch is held within ±80 degrees, so the camera never points straight up or down.
     */
    private static final float MIN_PITCH = -80F;
    private static final float MAX_PITCH = 80F;
    private static final float MIN_ZOOM = 0.5F;
    private static final float MAX_ZOOM = 3.0F;

    /** Interpolation factor per tick (0-1). Higher = snappier, lower = smoother. */
    private static final float LERP_SPEED = 0.35F;

    private static final float DEFAULT_YAW = 35F;
    private static final float DEFAULT_PITCH = 15F;
    private static final float DEFAULT_ZOOM = 1.0F;

    /**
     * Getters return these smoothed values; input only moves the targets below.
     */
    private float yaw = DEFAULT_YAW;
    private float pitch = DEFAULT_PITCH;
    private float zoom = DEFAULT_ZOOM;

    private float targetYaw = DEFAULT_YAW;
    private float targetPitch = DEFAULT_PITCH;
    private float targetZoom = DEFAULT_ZOOM;

    private boolean autoRotate = false;

    /** Call once per GUI tick (linear interpolation toward the target). */
    public void tick(float partialTick) {
        // Spins 0.6 degrees per tick. Yaw is never wrapped, so both values keep growing.
        if (autoRotate) {
            targetYaw += 0.6F;
        }
        // Each tick closes 35% of the remaining gap; a gap of 100 becomes 65, then 42.25.
        yaw = lerpAngle(yaw, targetYaw, LERP_SPEED);
        pitch = Mth.lerp(LERP_SPEED, pitch, targetPitch);
        zoom = Mth.lerp(LERP_SPEED, zoom, targetZoom);
    }

    public void addYaw(float delta) {
        // Yaw is unclamped; crossing the ±180 boundary is handled in lerpAngle.
        targetYaw += delta;
    }

    public void addPitch(float delta) {
        targetPitch = Mth.clamp(targetPitch + delta, MIN_PITCH, MAX_PITCH);
    }

    public void addZoom(float delta) {
        targetZoom = Mth.clamp(targetZoom + delta, MIN_ZOOM, MAX_ZOOM);
    }

    /**
     * Only the targets are reset, so the camera glides back. Auto-rotate stays as it was.
     */
    public void reset() {
        targetYaw = DEFAULT_YAW;
        targetPitch = DEFAULT_PITCH;
        targetZoom = DEFAULT_ZOOM;
    }

    public void toggleAutoRotate() {
        autoRotate = !autoRotate;
    }

    public boolean isAutoRotate() {
        return autoRotate;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public float getZoom() {
        return zoom;
    }

    /** Interpolates an angle correctly across the ±180 boundary. */
    private static float lerpAngle(float from, float to, float t) {
        // Takes the short way round: from 170 to -170 the delta is +20, not -340.
        float delta = Mth.wrapDegrees(to - from);
        return from + delta * t;
    }
}
