/*
 * Keeps an oldest-first queue of bullet holes on its own client tick counter: addHole appends each
 * hole stamped with the current tick, and clientTick advances the counter and drops holes
 * FADE_END_TICKS old. clear empties the queue but leaves the counter running.
 */
package syvilor.client.weapon;

import java.util.ArrayDeque;
import java.util.Deque;

public class BulletHoleManager {

    private static final int MAX_HOLES = 300;
    public static final int FADE_START_TICKS = 400;
    public static final int FADE_END_TICKS   = 600;

    private static final Deque<BulletHole> holes = new ArrayDeque<>();
    private static long tick = 0;

    public static void clientTick() {
        tick++;
        holes.removeIf(h -> tick - h.spawnTick() >= FADE_END_TICKS);
    }

    public static void addHole(double x, double y, double z, float nx, float ny, float nz, byte hitType) {
        // Hit types 1 and 5 leave no hole
        if (hitType == 1 || hitType == 5) return;

        // At 300 holes the oldest is evicted first, so the queue never exceeds the cap.
        if (holes.size() >= MAX_HOLES) {
            holes.pollFirst();
        }
        holes.addLast(new BulletHole(x, y, z, nx, ny, nz, hitType, tick));
    }

    public static void clear() {
        holes.clear();
    }

    public static Deque<BulletHole> getHoles() {
        return holes;
    }

    public static long getTick() {
        return tick;
    }
}
