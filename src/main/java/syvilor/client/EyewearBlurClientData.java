/*
 * Tracks a short eyewear blur flash. The trigger method records a start time and an intensity, and
 * alpha() turns elapsed wall-clock time into a fading overlay strength.
 */
package syvilor.client;

import net.minecraft.util.Mth;

public final class EyewearBlurClientData {

    private static final long DURATION_MS = 460L;
    private static long startMs;
    private static float intensity;

    private EyewearBlurClientData() {}

    public static void trigger(float amount) {
        startMs = System.currentTimeMillis();
        // The new intensity is clamped to 0.12–0.55, but 55% of any earlier intensity is kept if
        // larger. For example, 0.55 retriggered with 0.1 gives max(0.3025, 0.12) = 0.3025.
        intensity = Math.max(intensity * 0.55F, Mth.clamp(amount, 0.12F, 0.55F));
    }

    public static float alpha() {
        if (intensity <= 0f || startMs <= 0L) return 0.0F;
        // The fade is quadratic over 460 ms; at 230 ms alpha is intensity × 0.25. A start time of
        // zero or less means the flash was never triggered.
        float age = (System.currentTimeMillis() - startMs) / (float) DURATION_MS;
        if (age >= 1.0F) {
            intensity = 0.0F;
            return 0.0F;
        }
        float fade = 1.0F - age;
        return intensity * fade * fade;
    }
}
