// Stand-in for the host's GoalSelector: goals by priority; each tick stops goals that can't continue,
// starts usable ones whose flags are free (lower priority number wins), and ticks the running ones.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

public class GoalSelector {
    private record Entry(int priority, Goal goal, boolean[] running) {}

    private final List<Entry> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        // Adding the same goal twice makes two entries here; the host's GoalSelector keeps goals
        // in a set and ignores the repeat.
        goals.add(new Entry(priority, goal, new boolean[1]));
        goals.sort(Comparator.comparingInt(Entry::priority));
    }

    public void removeGoal(Goal goal) {
        goals.removeIf(e -> {
            if (e.goal() != goal) return false;
            if (e.running()[0]) goal.stop();
            return true;
        });
    }

    public void tick() {
        for (Entry e : goals) {
            if (e.running()[0] && !e.goal().canContinueToUse()) { e.running()[0] = false; e.goal().stop(); }
        }
        for (Entry e : goals) {
            if (e.running()[0] || !e.goal().canUse()) continue;
            boolean free = true;
            for (Entry other : goals) {
                if (other == e || !other.running()[0] || !overlaps(other.goal().getFlags(), e.goal().getFlags())) continue;
                if (other.priority() <= e.priority() || !other.goal().isInterruptable()) { free = false; break; }
            }
            if (!free) continue;
            for (Entry other : goals) {
                if (other != e && other.running()[0] && overlaps(other.goal().getFlags(), e.goal().getFlags())) {
                    other.running()[0] = false;
                    other.goal().stop();
                }
            }
            e.running()[0] = true;
            e.goal().start();
        }
        for (Entry e : goals) if (e.running()[0]) e.goal().tick();
    }

    private static boolean overlaps(EnumSet<Goal.Flag> a, EnumSet<Goal.Flag> b) {
        for (Goal.Flag f : a) if (b.contains(f)) return true;
        return false;
    }

    public List<Goal> getRunningGoals() {
        List<Goal> out = new ArrayList<>();
        for (Entry e : goals) if (e.running()[0]) out.add(e.goal());
        return out;
    }
}
