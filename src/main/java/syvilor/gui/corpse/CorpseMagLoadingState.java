/*
 * Keeps the state of one paced loading run. start records the ammo and magazine locations as zone
 * names with x/y cells, resets both counters and activates the run. Each later tick either counts
 * the wait down or loads one round. The getters expose the recorded locations and the progress.
 */
package syvilor.gui.corpse;

/** Timed magazine load involving a corpse: one round per {@link #TICKS_PER_ROUND} interval,
 *  stopping itself once every round is loaded. */
public class CorpseMagLoadingState {

    private static final int TICKS_PER_ROUND = 20;

    private boolean active;
    private boolean ammoFromCorpse;
    private String ammoZone;
    private int ammoX, ammoY;
    private String magZone;
    private int magX, magY;
    private int totalRounds;
    private int loadedCount;
    /**
     * Ticks still to wait before the next round. It is reset to 0 by start, so the first tick
     * after start loads a round at once.
     */
    private int tickTimer;

    public void start(boolean ammoFromCorpse, String ammoZone, int ammoX, int ammoY,
                      String magZone, int magX, int magY, int totalRounds) {
        this.ammoFromCorpse = ammoFromCorpse;
        this.ammoZone = ammoZone;
        this.ammoX = ammoX;
        this.ammoY = ammoY;
        this.magZone = magZone;
        this.magX = magX;
        this.magY = magY;
        this.totalRounds = totalRounds;
        this.loadedCount = 0;
        // Clearing the timer here matters because a restarted run would otherwise inherit the wait
        // left over from the previous one.
        this.tickTimer = 0;
        this.active = true;
    }

    public void cancel() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    /** Returns true on the tick one more round completes; stops itself on the final round. */
    public boolean tick() {
        if (!active) return false;
        if (tickTimer > 0) {
            tickTimer--;
            return false;
        }
        // A completed round sets a wait of 20 that is counted down one per call. Rounds therefore
        // complete on calls 1, 22, 43, which is every 21st call.
        tickTimer = TICKS_PER_ROUND;
        loadedCount++;
        // start activates the run even when totalRounds is 0. In that case the first tick still
        // reports one loaded round and then stops.
        if (loadedCount >= totalRounds) active = false;
        return true;
    }

    public boolean isAmmoFromCorpse() { return ammoFromCorpse; }
    public String getAmmoZone() { return ammoZone; }
    public int getAmmoX() { return ammoX; }
    public int getAmmoY() { return ammoY; }

    public String getMagZone() { return magZone; }
    public int getMagX() { return magX; }
    public int getMagY() { return magY; }

    public int getLoadedCount() { return loadedCount; }
    public int getTotalRounds() { return totalRounds; }
}
