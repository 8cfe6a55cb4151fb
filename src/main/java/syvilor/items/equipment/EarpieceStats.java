package syvilor.items.equipment;

/**
 * Hearing-tuning payload for an earpiece item.
 *
 * <ul>
 *   <li>{@code hearingRangeMultiplier} — effective sound-distance multiplier.
 *       {@code 1.0} = no change.</li>
 *   <li>{@code footstepAmplification} — multiplies footstep loudness.
 *       {@code 1.0} = neutral.</li>
 *   <li>{@code footstepWalkRange} / {@code footstepSprintRange} — footstep
 *       ranges while walking and sprinting.</li>
 *   <li>{@code occlusionReduction} — reduction to wall dampening between
 *       the listener and the source. {@code 0.0-1.0}.</li>
 *   <li>{@code gunshotCompression} — multiplier of gunshot loudness volume.
 *       Lower = stronger reduction (quieter shots). {@code 1.0} = no compression.</li>
 *   <li>{@code windReduction} — reduction to weather-loop volume. {@code 0.0-1.0}.</li>
 *   <li>{@code radioSupport} — whether a radio may be used with this earpiece.</li>
 * </ul>
 *
 * <p>Out-of-range values are clamped to safe defaults.
 */
public record EarpieceStats(
        double hearingRangeMultiplier,
        double footstepAmplification,
        double footstepWalkRange,
        double footstepSprintRange,
        double occlusionReduction,
        double gunshotCompression,
        double windReduction,
        boolean radioSupport
) {
    /** No protection, no amplification, no radio support. */
    public static final EarpieceStats NONE = new EarpieceStats(
        1.0, 1.0, 0.0, 0.0, 0.0, 1.0, 0.0, false);

    /**
     * Tactical headset with boosted footsteps, wall occlusion, reduced wind,
     * reduced gunshots, and radio.
     */
    public static final EarpieceStats COMTAC_2 = new EarpieceStats(
        0.85, 1.4, 40.0, 50.0, 0.15, 0.4, 0.5, true);

    public static final EarpieceStats TACTICAL_SPORT = new EarpieceStats(
        0.88, 1.35, 43.0, 53.0, 0.12, 0.45, 0.45, true);

    public static final EarpieceStats RAZOR = new EarpieceStats(
        0.90, 1.30, 39.0, 49.0, 0.10, 0.50, 0.40, true);

    /**
     * Only lower bounds are enforced. Values above 1.0 pass through unchanged.
     */
    public EarpieceStats {
        // Zero or negative falls back to the neutral 1.0, not to 0.
        if (hearingRangeMultiplier <= 0.0) hearingRangeMultiplier = 1.0;
        if (footstepAmplification < 0.0)   footstepAmplification   = 0.0;
        if (footstepWalkRange < 0.0)       footstepWalkRange       = 0.0;
        if (footstepSprintRange < 0.0)     footstepSprintRange     = 0.0;
        if (occlusionReduction < 0.0)      occlusionReduction      = 0.0;
        // Zero or negative becomes 0.01, so shots are cut to 1% loudness instead of silenced.
        if (gunshotCompression <= 0.0)     gunshotCompression      = 0.01;
        if (windReduction < 0.0)           windReduction           = 0.0;
    }
}
