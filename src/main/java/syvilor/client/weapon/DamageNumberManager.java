/*
 * Keeps a bounded, oldest-first queue of damage numbers stamped with a client tick counter.
 * clientTick advances the counter and drops entries older than FADE_TICKS; add evicts the oldest
 * once the limit is reached.
 */
package syvilor.client.weapon;

import java.util.ArrayDeque;
import java.util.Deque;

public class DamageNumberManager {

    public static final int FADE_TICKS = 40; // 2 seconds at 20 TPS

    private static final int MAX_NUMBERS = 100; // limit on-screen damage numbers
    /**
     * Callers get this live deque from getNumbers, not a copy.
     */
    private static final Deque<DamageNumber> numbers = new ArrayDeque<>();
    private static long tick = 0;

    public record DamageNumber(
        double x, double y, double z,
        float damage,
        byte bodyPart,      // 0=head
        String ammoKey,
        long spawnTick
    ) {}

    public static void clientTick() {
        tick++;
        // An entry added at tick 100 is removed at tick 140.
        numbers.removeIf(n -> tick - n.spawnTick() >= FADE_TICKS);
    }

    public static void add(double x, double y, double z, float damage, byte bodyPart, String ammoKey) {
        if (numbers.size() >= MAX_NUMBERS) {
            // Drops the oldest entry so the queue never exceeds 100.
            numbers.pollFirst();
        }
        numbers.addLast(new DamageNumber(x, y, z, damage, bodyPart, ammoKey, tick));
    }

    public static void clear() {
        numbers.clear();
    }

    public static Deque<DamageNumber> getNumbers() {
        return numbers;
    }

    public static long getTick() {
        return tick;
    }
}
