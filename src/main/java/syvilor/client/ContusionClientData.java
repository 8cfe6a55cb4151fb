/*
 * Holds the local player's contusion countdown in ticks and turns it into audio muffle and pitch
 * factors that strengthen as more ticks remain.
 */
package syvilor.client;

public final class ContusionClientData {

    private static int ticks;

    private ContusionClientData() {}

    public static void update(int incomingTicks) {
        // Negative input is clamped to zero, so a negative update just ends the effect.
        ticks = Math.max(0, incomingTicks);
    }

    public static void tick() {
        if (ticks > 0) ticks--;
    }

    public static boolean isActive() {
        return ticks > 0;
    }

    public static int ticks() {
        return ticks;
    }

    public static float audioMuffleMultiplier() {
        if (ticks <= 0) return 1.0F;
        // Strength saturates at 100 ticks. At 50 ticks strength is 0.5, giving a muffle of 0.475
        // and a pitch of 0.785. At 100 ticks or more they bottom out at 0.35 and 0.72.
        float strength = Math.min(1.0F, ticks / 100.0F);
        return 0.35F + (0.25F * (1.0F - strength));
    }

    public static float audioPitchMultiplier() {
        if (ticks <= 0) return 1.0F;
        float strength = Math.min(1.0F, ticks / 100.0F);
        return 0.72F + (0.13F * (1.0F - strength));
    }
}
