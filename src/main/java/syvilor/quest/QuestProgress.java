package syvilor.quest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Player-attached quest state: a persistent journal of available, active,
 * and completed quests with per-objective progress.
 */
public class QuestProgress {

    /**
     * Saved by constant name. Renaming a constant makes valueOf throw when older data is loaded.
     */
    public enum Status {
        LOCKED,
        AVAILABLE,
        ACTIVE,
        COMPLETED
    }

    /** Lightweight snapshot for client sync. */
    public record ObjectiveProgress(int current) {}

    /** Persistent state for a single quest. */
    public static class QuestEntry {
        private Status status = Status.LOCKED;
        private int[] objectiveProgress;

        /**
         * The array length should equal the quest's objective count, because isComplete and
         * objectivesMet index it directly.
         */
        public QuestEntry(int objectiveCount) {
            this.objectiveProgress = new int[objectiveCount];
            this.status = Status.LOCKED;
        }

        /**
         * The given array is stored as is, not copied.
         */
        public QuestEntry(Status status, int[] objectiveProgress) {
            this.status = status;
            this.objectiveProgress = objectiveProgress;
        }

        public Status getStatus() { return status; }
        public void setStatus(Status status) { this.status = status; }

        /**
         * An index out of range reads as 0 instead of throwing.
         */
        public int getObjectiveProgress(int index) {
            if (index < 0 || index >= objectiveProgress.length) return 0;
            return objectiveProgress[index];
        }

        public void addProgress(int index, int amount) {
            if (index < 0 || index >= objectiveProgress.length) return;
            // Progress is not capped here and can exceed the target count.
            objectiveProgress[index] += amount;
        }

        /** Sets an objective's progress outright (e.g. recomputed item counts). */
        public void setProgress(int index, int value) {
            if (index < 0 || index >= objectiveProgress.length) return;
            // Negative values are clamped to 0, and an index out of range is ignored.
            objectiveProgress[index] = Math.max(0, value);
        }

        /**
         * Returns the live array, so writes to it change the entry.
         */
        public int[] getProgressArray() { return objectiveProgress; }

        /** True when the quest is ACTIVE and every objective has met or exceeded its target. */
        public boolean isComplete(Quest quest) {
            if (status != Status.ACTIVE) return false;
            for (int i = 0; i < quest.objectives().size(); i++) {
                // Throws if the array is shorter than the objective list.
                if (objectiveProgress[i] < quest.objectives().get(i).targetCount()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Keyed by quest id. HashMap iteration order is not stable, so the saved list order varies.
     */
    private final Map<String, QuestEntry> questProgress = new HashMap<>();

    /**
     * Epoch-day of the last DAILY rotation performed for this player.
     * {@code -1} means no rotation was recorded yet, so the first check
     * performs one.
     */
    private long lastDailyDay = -1;
    /** Epoch-week of the last WEEKLY rotation; see {@link #lastDailyDay}. */
    private long lastWeeklyWeek = -1;

    public long getLastDailyDay() { return lastDailyDay; }
    public void setLastDailyDay(long day) { this.lastDailyDay = day; }

    public long getLastWeeklyWeek() { return lastWeeklyWeek; }
    public void setLastWeeklyWeek(long week) { this.lastWeeklyWeek = week; }

    // ── Quest access ─────────────────────────────────────────────────────────

    /**
     * Removes the quest entry so it disappears from the journal.
     * Used when a rotating (DAILY/WEEKLY) cycle rolls over.
     */
    public void remove(String questId) {
        questProgress.remove(questId);
    }

    public QuestEntry getOrCreate(String questId) {
        QuestEntry entry = questProgress.get(questId);
        if (entry == null) {
            Quest quest = QuestData.findById(questId);
            // An id unknown to QuestData gets a single-slot array.
            int objCount = quest != null ? quest.objectives().size() : 1;
            entry = new QuestEntry(objCount);
            // New quests start as AVAILABLE so players see them.
            entry.setStatus(Status.AVAILABLE);
            questProgress.put(questId, entry);
        }
        return entry;
    }

    public QuestEntry get(String questId) {
        return questProgress.get(questId);
    }

    /**
     * Replaces any existing entry for the id.
     */
    public void put(String questId, QuestEntry entry) {
        questProgress.put(questId, entry);
    }

    /** IDs of quests with status ACTIVE. */
    public Set<String> getActiveQuestIds() {
        // Returns a fresh set, so callers can change entry statuses while iterating it.
        Set<String> active = new HashSet<>();
        for (Map.Entry<String, QuestEntry> e : questProgress.entrySet()) {
            if (e.getValue().getStatus() == Status.ACTIVE) {
                active.add(e.getKey());
            }
        }
        return active;
    }

    /** IDs of quests with status COMPLETED. */
    public Set<String> getCompletedQuestIds() {
        Set<String> completed = new HashSet<>();
        for (Map.Entry<String, QuestEntry> e : questProgress.entrySet()) {
            if (e.getValue().getStatus() == Status.COMPLETED) {
                completed.add(e.getKey());
            }
        }
        return completed;
    }

    /**
     * Returns the live map; changes made through it affect this object.
     */
    public Map<String, QuestEntry> getAll() { return questProgress; }

    // ── NBT ──────────────────────────────────────────────────────────────────

    public CompoundTag saveNBT() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();

        for (Map.Entry<String, QuestEntry> entry : questProgress.entrySet()) {
            CompoundTag et = new CompoundTag();
            et.putString("id", entry.getKey());
            et.putString("status", entry.getValue().getStatus().name());
            // Store progress as int array
            int[] prog = entry.getValue().getProgressArray();
            // Copies the array so the tag does not share the entry's live array.
            int[] saveProg = new int[prog.length];
            System.arraycopy(prog, 0, saveProg, 0, prog.length);
            et.putIntArray("progress", saveProg);
            list.add(et);
        }

        tag.put("quests", list);
        tag.putLong("lastDailyDay", lastDailyDay);
        tag.putLong("lastWeeklyWeek", lastWeeklyWeek);
        return tag;
    }

    public void loadNBT(CompoundTag tag) {
        questProgress.clear();
        // A missing key reads as 0, not -1, which still differs from any current period.
        lastDailyDay = tag.getLong("lastDailyDay");
        lastWeeklyWeek = tag.getLong("lastWeeklyWeek");

        // 9 is the NBT list type id, and 10 is the compound type id.
        if (tag.contains("quests", 9)) {
            ListTag list = tag.getList("quests", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag et = list.getCompound(i);
                String id = et.getString("id");
                // An unknown status name throws and aborts the whole load.
                Status status = Status.valueOf(et.getString("status"));
                int[] progress = et.getIntArray("progress");
                // Pad the progress array up to the objective count
                Quest quest = QuestData.findById(id);
                int objCount = quest != null ? quest.objectives().size() : progress.length;
                // Arrays are only padded, never truncated. Example: stored [2] for a quest that
                // now has 3 objectives becomes [2, 0, 0].
                if (progress.length < objCount) {
                    int[] newProg = new int[objCount];
                    System.arraycopy(progress, 0, newProg, 0, progress.length);
                    progress = newProg;
                }
                questProgress.put(id, new QuestEntry(status, progress));
            }
        }
    }
}
