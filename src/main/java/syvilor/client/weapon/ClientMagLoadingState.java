/*
 * Tracks client-side progress of loading rounds into one magazine, found either by source and grid
 * cell or, for source 4, by pocket slot. start resets the count, onRoundLoaded counts up to the
 * total, and loading counts as active until every round is in.
 */
package syvilor.client.weapon;

public class ClientMagLoadingState {

    private static int magSrc    = -1;
    private static int magGx     = -1;
    private static int magGy     = -1;
    private static int magPocket = -1;
    private static int loaded    = 0;
    private static int total     = 0;

    public static void start(int src, int gx, int gy, int pocket, int totalRounds) {
        magSrc    = src;
        magGx     = gx;
        magGy     = gy;
        magPocket = pocket;
        loaded    = 0;
        total     = totalRounds;
    }

    public static void onRoundLoaded() {
        // Capped at total, so extra calls cannot push progress past 1.
        if (loaded < total) loaded++;
    }

    public static void clear() {
        magSrc    = -1;
        magGx     = -1;
        magGy     = -1;
        magPocket = -1;
        loaded    = 0;
        total     = 0;
    }

    public static boolean isActive() {
        return total > 0 && loaded < total;
    }

    public static boolean isActiveMag(int src, int gx, int gy, int pocket) {
        if (!isActive()) return false;
        // Source 4 magazines are matched by pocket slot alone; every other source by grid cell.
        if (src == 4) {
            return magSrc == 4 && magPocket == pocket;
        }
        return magSrc == src && magGx == gx && magGy == gy;
    }

    public static float getProgress() {
        // For example, 3 of 10 rounds gives 0.3; with no load started it is 0.
        return total > 0 ? (float) loaded / total : 0f;
    }
}
