/*
 * Holds a timed magazine-loading action on the client, counting down from a set duration. The
 * magazine is identified by a source string plus a pocket slot or grid cell, and progress is the
 * elapsed fraction.
 */
package syvilor.client.weapon;

public class CorpseMagLoadingClientData {
    private static int ticksRemaining = 0;
    private static int totalTicks = 0;
    private static String source = "";
    private static int gridX = -1;
    private static int gridY = -1;
    private static int pocketSlot = -1;

    public static void start(int totalDurationTicks, String src, int gx, int gy, int ps) {
        ticksRemaining = totalDurationTicks;
        totalTicks = totalDurationTicks;
        source = src;
        gridX = gx;
        gridY = gy;
        pocketSlot = ps;
    }

    public static void clear() {
        ticksRemaining = 0;
        totalTicks = 0;
        source = "";
        gridX = -1;
        gridY = -1;
        pocketSlot = -1;
    }

    public static void tick() {
        if (ticksRemaining > 0) ticksRemaining--;
        // Runs on every call, so the state also resets when idle or when the countdown reaches
        // zero.
        if (ticksRemaining <= 0) clear();
    }

    public static boolean isActive() {
        return ticksRemaining > 0 && totalTicks > 0;
    }

    public static boolean isActiveMag(String src, int gx, int gy, int ps) {
        if (!isActive()) return false;
        // Sources must match exactly; then POCKET and CORPSE_POCKET compare the slot, and other
        // sources compare the grid cell.
        if (!source.equals(src)) return false;
        if ("POCKET".equals(source) || "CORPSE_POCKET".equals(source)) {
            return pocketSlot == ps;
        }
        return gridX == gx && gridY == gy;
    }

    public static float getProgress() {
        if (totalTicks == 0) return 0;
        // For example, 60 total ticks with 15 remaining gives 1 - 15 / 60 = 0.75.
        return 1.0f - (float) ticksRemaining / totalTicks;
    }
}
