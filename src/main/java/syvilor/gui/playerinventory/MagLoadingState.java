/*
 * Paces one magazine-loading run and remembers where the ammo and the magazine come from. Each
 * side is stored as a src value, a grid cell, a pocket and an optional container position. start
 * resets the progress. Repeated tick calls then load one round per interval until totalRounds is
 * reached or cancel is called. The getters let callers read both locations and the current
 * progress.
 */
package syvilor.gui.playerinventory;

import net.minecraft.core.BlockPos;

public class MagLoadingState {

    private static final int TICKS_PER_ROUND = 20;

    private boolean active;
    private int ammoSrc, ammoGx, ammoGy, ammoPocket;
    private int magSrc, magGx, magGy, magPocket;
    /**
     * Both positions start as BlockPos.ZERO, so their getters return a position even before start
     * has been called.
     */
    private BlockPos ammoContainerPos = BlockPos.ZERO;
    private BlockPos magContainerPos = BlockPos.ZERO;
    private int totalRounds;
    private int loadedCount;
    private int tickTimer;

    public void start(int ammoSrc, int ammoGx, int ammoGy, int ammoPocket,
                      int magSrc, int magGx, int magGy, int magPocket, int totalRounds) {
        // This overload is for callers with no container positions. It fills both positions with
        // BlockPos.ZERO and delegates to the full overload.
        start(ammoSrc, ammoGx, ammoGy, ammoPocket, BlockPos.ZERO,
              magSrc, magGx, magGy, magPocket, BlockPos.ZERO, totalRounds);
    }

    public void start(int ammoSrc, int ammoGx, int ammoGy, int ammoPocket, BlockPos ammoContainerPos,
                      int magSrc, int magGx, int magGy, int magPocket, BlockPos magContainerPos,
                      int totalRounds) {
        this.ammoSrc = ammoSrc;
        this.ammoGx = ammoGx;
        this.ammoGy = ammoGy;
        this.ammoPocket = ammoPocket;
        this.magSrc = magSrc;
        this.magGx = magGx;
        this.magGy = magGy;
        this.magPocket = magPocket;
        this.ammoContainerPos = ammoContainerPos;
        this.magContainerPos = magContainerPos;
        this.totalRounds = totalRounds;
        this.loadedCount = 0;
        this.tickTimer = 0;
        // active is set to true even when totalRounds is 0 or less. The first tick then loads one
        // round and stops the run.
        this.active = true;
    }

    public void cancel() {
        // cancel keeps the counts, cells and positions, so they can still be read after
        // cancelling.
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    public int getLoadedCount() {
        return loadedCount;
    }

    public int getTotalRounds() {
        return totalRounds;
    }

    /** @return true on the tick when one round was loaded */
    public boolean tick() {
        if (!active) return false;
        if (tickTimer > 0) {
            tickTimer--;
            return false;
        }
        // After each round there is a wait of 20 calls. With totalRounds 3, rounds load on calls
        // 1, 22 and 43, and call 43 also stops the run.
        tickTimer = TICKS_PER_ROUND;
        loadedCount++;
        if (loadedCount >= totalRounds) active = false;
        return true;
    }

    public int getAmmoSrc() { return ammoSrc; }
    public int getAmmoGx() { return ammoGx; }
    public int getAmmoGy() { return ammoGy; }
    public int getAmmoPocket() { return ammoPocket; }
    public BlockPos getAmmoContainerPos() { return ammoContainerPos; }

    public int getMagSrc() { return magSrc; }
    public int getMagGx() { return magGx; }
    public int getMagGy() { return magGy; }
    public int getMagPocket() { return magPocket; }
    public BlockPos getMagContainerPos() { return magContainerPos; }
}
