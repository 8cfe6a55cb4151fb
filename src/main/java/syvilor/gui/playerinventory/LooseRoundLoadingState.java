package syvilor.gui.playerinventory;

import syvilor.network.firearm.ReloadWithMagPacket;

/**
 * Paces a loose-round reload one round at a time — one round every
 * {@link #TICKS_PER_ROUND} interval — while holding the reload packet.
 *
 * <p>Same pacing approach as {@code MagLoadingState}, but kept as a separate,
 * independent timer.
 */
public class LooseRoundLoadingState {

    private static final int TICKS_PER_ROUND = 20;

    private ReloadWithMagPacket packet;
    private boolean active;
    private int totalRounds;
    private int loadedCount;
    private int tickTimer;

    public void start(ReloadWithMagPacket packet, int totalRounds) {
        this.packet = packet;
        this.totalRounds = totalRounds;
        this.loadedCount = 0;
        this.tickTimer = 0;
        // A total of zero or less starts inactive, so tick() never reports a round.
        this.active = totalRounds > 0;
    }

    public void cancel() {
        active = false;
        // Drops the held packet, so getPacket() returns null after cancelling.
        packet = null;
    }

    public boolean isActive() { return active; }

    public ReloadWithMagPacket getPacket() { return packet; }

    public int getLoadedCount() { return loadedCount; }

    public int getTotalRounds() { return totalRounds; }

    /** @return true on the tick one more round completes */
    public boolean tick() {
        if (!active) return false;
        if (tickTimer > 0) { tickTimer--; return false; }

        // As in the other loading states, the first round completes on the first tick and later
        // ones every 21 ticks.
        tickTimer = TICKS_PER_ROUND;
        loadedCount++;
        if (loadedCount >= totalRounds) active = false;
        return true;
    }
}
