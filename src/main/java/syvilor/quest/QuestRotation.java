package syvilor.quest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Deterministic rotation of the DAILY and WEEKLY quest cycles.
 *
 * <p>Instead of a server-side rotation timer, the active subset is a
 * pure function of the current period: the candidate pool is seeded
 * shuffled with {@code periodIndex * 31 + cycle.ordinal()} and sliced
 * to N entries. The same period therefore always yields the same
 * selection, also after a restart, without server-side state.
 *
 * <p>Periods are in UTC: a day is {@code epochMillis / 86_400_000},
 * a week the day index divided by 7.
 */
public final class QuestRotation {

    /** Number of DAILY quests active at a time. */
    public static final int DAILY_COUNT = 3;
    /** Number of WEEKLY quests active at a time. */
    public static final int WEEKLY_COUNT = 2;

    /**
     * One day is 86,400,000 ms.
     */
    private static final long MS_PER_DAY = 24L * 60 * 60 * 1000;

    private QuestRotation() {}

    /** Index of the current UTC day since the Unix epoch. */
    public static long currentDay() {
        // Epoch milliseconds are UTC, so days roll over at midnight UTC. Changing the server clock
        // moves the rotation.
        return System.currentTimeMillis() / MS_PER_DAY;
    }

    /** Index of the current UTC week since the Unix epoch (7-day blocks). */
    public static long currentWeek() {
        // Epoch day 0 was a Thursday, so weeks roll over at Thursday midnight UTC. Example: day
        // 20000 is week 2857.
        return currentDay() / 7;
    }

    /**
     * Milliseconds until the next reset of the given cycle (a WEEKLY
     * reset for {@link QuestCycle#WEEKLY}, otherwise a daily reset).
     */
    public static long millisUntilReset(QuestCycle cycle) {
        long now = System.currentTimeMillis();
        long period = cycle == QuestCycle.WEEKLY ? 7 * MS_PER_DAY : MS_PER_DAY;
        // Reset boundary is an integer multiple of `period` since epoch.
        return period - Math.floorMod(now, period);
    }

    /**
     * Quest ids that should be active for {@code cycle} right now.
     * Returns an empty list for {@link QuestCycle#STORY}.
     */
    public static List<String> currentSelection(QuestCycle cycle) {
        return switch (cycle) {
            case DAILY  -> pick(cycle, currentDay(),  DAILY_COUNT);
            case WEEKLY -> pick(cycle, currentWeek(), WEEKLY_COUNT);
            case STORY  -> List.of();
        };
    }

    /**
     * Picks {@code count} quest ids from {@code cycle}'s pool, seeded
     * by {@code periodIndex}. If the pool is smaller than {@code count}
     * the whole pool is returned. Order is seed-shuffled.
     */
    public static List<String> pick(QuestCycle cycle, long periodIndex, int count) {
        List<Quest> pool = QuestData.getByCycle(cycle);
        if (pool.isEmpty()) return List.of();

        List<String> ids = new ArrayList<>(pool.size());
        for (Quest q : pool) ids.add(q.id());

        // Example seed: week 2857 for WEEKLY (ordinal 2) gives 2857 * 31 + 2 = 88569. The result
        // depends on the pool order from QuestData, so changing the pool changes the selection.
        // The player sees that change only at the next rollover, because rotate runs once per
        // period.
        Collections.shuffle(ids, new Random(periodIndex * 31L + cycle.ordinal()));
        // Returns an immutable copy of at most count ids.
        return List.copyOf(ids.subList(0, Math.min(count, ids.size())));
    }
}
