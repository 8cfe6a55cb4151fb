/*
 * Holds the poisoning timer in ticks. A positive value counts down each tick, and a negative value
 * means the poisoning lasts until treated.
 */
package syvilor.client;

public final class PoisoningClientData {
    private static int ticks;

    private PoisoningClientData() {}

    public static void update(int incomingTicks) {
        // Unlike the contusion data, this value is not clamped. A negative value never counts down
        // and stays active until the next update.
        ticks = incomingTicks;
    }

    public static void tick() {
        if (ticks > 0) ticks--;
    }

    public static boolean isActive() {
        return ticks != 0;
    }

    public static boolean isUntilTreated() {
        return ticks < 0;
    }

    public static int ticks() {
        return ticks;
    }
}
