/*
 * Tracks a HUD flash on being hit. The trigger method stamps a start time and intensity, and
 * alpha() fades it out over 520 ms of wall-clock time.
 */
package syvilor.client;

import net.minecraft.util.Mth;

public final class HitHudEffectClientData {

    private static final long DURATION_MS = 520L;
    private static long startMs;
    private static float intensity;

    private HitHudEffectClientData() {}

    public static void trigger(float amount) {
        startMs = System.currentTimeMillis();
        // Intensity is clamped to 0.18–1.0, keeping 45% of any earlier flash if larger. For
        // example, 1.0 then 0.2 gives max(0.45, 0.2) = 0.45.
        intensity = Math.max(intensity * 0.45F, Mth.clamp(amount, 0.18F, 1.0F));
    }

    /**
     * The result comes only from System.currentTimeMillis; partialTick does not enter the
     * calculation.
     */
    public static float alpha(float partialTick) {
        if (intensity <= 0f || startMs <= 0L) return 0.0F;
        float age = (System.currentTimeMillis() - startMs) / (float) DURATION_MS;
        if (age >= 1.0F) {
            intensity = 0.0F;
            return 0.0F;
        }
        float fade = 1.0F - age;
        return intensity * fade * fade;
    }
}
