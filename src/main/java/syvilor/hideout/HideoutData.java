/*
 * Holds one hideout's mutable state: a level per module, the list of running craft jobs, and the
 * last recipe finished in each module. Levels start at 0 for every module except STASH, which
 * starts at 1. Setters and load clamp levels into 0..max. Craft jobs store an absolute wall-clock
 * end time, so they keep counting down while nothing runs. save writes this state to an NBT
 * compound and load rebuilds it from one, resetting anything the tag lacks.
 */
package syvilor.hideout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Hideout state — which modules exist and at what level, plus running craft jobs.
 * Positive level = built. Level 0 = not yet built.
 */
public class HideoutData {

    /**
     * endTimeMs is an absolute System.currentTimeMillis value. durationSeconds keeps the full
     * length alongside it for display or progress.
     */
    public record CraftJob(String recipeId, long endTimeMs, int durationSeconds) {
        public boolean isFinished(long nowMs) { return nowMs >= endTimeMs; }
        public int getRemainingSeconds(long nowMs) {
            // Rounds up to whole seconds, so a job is never shown as 0 while unfinished. With 1500
            // ms left, (1500+999)/1000 gives 2. With 1 ms left it gives 1. Once past the end, the
            // result is clamped to 0.
            return (int) Math.max(0, (endTimeMs - nowMs + 999) / 1000);
        }
    }

    private final Map<HideoutModuleType, Integer> moduleLevels = new EnumMap<>(HideoutModuleType.class);
    private final List<CraftJob> craftJobs = new ArrayList<>();
    /**
     * At most one recipe id per module. A later completion replaces the earlier one.
     */
    private final Map<HideoutModuleType, String> lastCompletedCraftRecipeByModule = new EnumMap<>(HideoutModuleType.class);

    public HideoutData() {
        for (HideoutModuleType type : HideoutModuleType.values()) {
            moduleLevels.put(type, 0);
        }
        moduleLevels.put(HideoutModuleType.STASH, 1);
    }

    public int getModuleLevel(HideoutModuleType type) {
        return moduleLevels.getOrDefault(type, 0);
    }

    public boolean upgradeModule(HideoutModuleType type) {
        int current = getModuleLevel(type);
        // Returns false without changing anything at max level. Otherwise the level rises by
        // exactly one.
        if (current >= type.getMaxLevel()) return false;
        moduleLevels.put(type, current + 1);
        return true;
    }

    public void setModuleLevel(HideoutModuleType type, int level) {
        // Clamps into 0..max. With a max of 3, a level of 5 stores 3 and -1 stores 0.
        moduleLevels.put(type, Math.max(0, Math.min(level, type.getMaxLevel())));
    }

    public boolean canUpgrade(HideoutModuleType type) {
        return getModuleLevel(type) < type.getMaxLevel();
    }

    public int getNextLevel(HideoutModuleType type) {
        int current = getModuleLevel(type);
        // -1 marks a module already at max level.
        return current < type.getMaxLevel() ? current + 1 : -1;
    }

    public int getTotalLevel() {
        int total = 0;
        for (HideoutModuleType type : HideoutModuleType.values()) {
            total += getModuleLevel(type);
        }
        return total;
    }

    public float getProgress(HideoutModuleType type) {
        // Fraction of max level. Level 1 of 3 gives about 0.333.
        return (float) getModuleLevel(type) / type.getMaxLevel();
    }

    public List<CraftJob> getCraftJobs() {
        // Read-only view rather than a copy, so it reflects jobs added or removed later.
        return Collections.unmodifiableList(craftJobs);
    }

    public void addCraftJob(String recipeId, int durationSeconds) {
        long now = System.currentTimeMillis();
        // The 1000L makes the multiplication long, so large durations do not overflow int
        // arithmetic.
        craftJobs.add(new CraftJob(recipeId, now + durationSeconds * 1000L, durationSeconds));
    }

    public void removeCraftJob(CraftJob job) {
        // Records compare by value, so this removes the first job with the same id, end time and
        // duration.
        craftJobs.remove(job);
    }

    public String getLastCompletedCraftRecipe(HideoutModuleType module) {
        return lastCompletedCraftRecipeByModule.get(module);
    }

    public void setLastCompletedCraftRecipe(HideoutModuleType module, String recipeId) {
        // Null or blank arguments are ignored, which keeps the saved map free of empty entries.
        if (module == null || recipeId == null || recipeId.isBlank()) return;
        lastCompletedCraftRecipeByModule.put(module, recipeId);
    }

    public CompoundTag save(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        for (HideoutModuleType type : HideoutModuleType.values()) {
            int level = moduleLevels.getOrDefault(type, 0);
            // Only built modules are written. Module names share this top-level compound with the
            // two fixed keys below, so they must differ from those keys.
            if (level > 0) {
                tag.putInt(type.getSerializedName(), level);
            }
        }
        ListTag jobsTag = new ListTag();
        for (CraftJob job : craftJobs) {
            CompoundTag jobTag = new CompoundTag();
            jobTag.putString("recipeId", job.recipeId());
            jobTag.putLong("endTimeMs", job.endTimeMs());
            jobTag.putInt("durationSeconds", job.durationSeconds());
            jobsTag.add(jobTag);
        }
        tag.put("craftJobs", jobsTag);
        CompoundTag lastCraftTag = new CompoundTag();
        for (Map.Entry<HideoutModuleType, String> entry : lastCompletedCraftRecipeByModule.entrySet()) {
            lastCraftTag.putString(entry.getKey().getSerializedName(), entry.getValue());
        }
        tag.put("lastCompletedCraftRecipes", lastCraftTag);
        return tag;
    }

    public void load(CompoundTag tag, HolderLookup.Provider provider) {
        for (HideoutModuleType type : HideoutModuleType.values()) {
            String key = type.getSerializedName();
            if (tag.contains(key, Tag.TAG_INT)) {
                int level = tag.getInt(key);
                // Stored levels are clamped again on load, in case a module's max level is now
                // lower than what was saved.
                moduleLevels.put(type, Math.max(0, Math.min(level, type.getMaxLevel())));
            } else {
                // A missing key means the module was at 0 when saved, except STASH, which falls
                // back to its constructor default of 1.
                moduleLevels.put(type, type == HideoutModuleType.STASH ? 1 : 0);
            }
        }
        // Clearing first makes load replace the job list rather than append to it.
        craftJobs.clear();
        if (tag.contains("craftJobs", Tag.TAG_LIST)) {
            ListTag jobsTag = tag.getList("craftJobs", Tag.TAG_COMPOUND);
            for (int i = 0; i < jobsTag.size(); i++) {
                CompoundTag jobTag = jobsTag.getCompound(i);
                String recipeId = jobTag.getString("recipeId");
                craftJobs.add(new CraftJob(recipeId,
                        jobTag.getLong("endTimeMs"),
                        jobTag.getInt("durationSeconds")));
            }
        }
        lastCompletedCraftRecipeByModule.clear();
        if (tag.contains("lastCompletedCraftRecipes", Tag.TAG_COMPOUND)) {
            CompoundTag lastCraftTag = tag.getCompound("lastCompletedCraftRecipes");
            // Only keys that match a current module's serialized name are read, so entries for
            // unknown modules are dropped.
            for (HideoutModuleType type : HideoutModuleType.values()) {
                String key = type.getSerializedName();
                if (lastCraftTag.contains(key, Tag.TAG_STRING)) {
                    lastCompletedCraftRecipeByModule.put(type, lastCraftTag.getString(key));
                }
            }
        }
    }
}
