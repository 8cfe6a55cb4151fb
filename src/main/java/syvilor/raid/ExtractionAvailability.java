/*
 * Decides once per raid instance and extraction point whether the point is open, and caches that
 * result so every later query in the same instance gets the same answer. The roll is forgotten
 * when the instance is cleared.
 */
package syvilor.raid;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class ExtractionAvailability {

    /**
     * Maps an instance key to per-point results. An entry stays until clear or clearAll drops it,
     * and the next query after that rolls again.
     */
    private static final Map<ResourceKey<Level>, Map<ExtractionPoint, Boolean>> ROLLS = new ConcurrentHashMap<>();

    private ExtractionAvailability() {}

    public static boolean isAvailable(ResourceKey<Level> instanceKey, ExtractionPoint point) {
        if (instanceKey == null) {
            // With no instance there is nothing to cache under, so no roll is made. Only points
            // whose chance is at least 1 count as open.
            return point.getSpawnChance() >= 1f;
        }
        return ROLLS.computeIfAbsent(instanceKey, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(point, p -> {
                    float chance = p.getSpawnChance();
                    if (chance >= 1f) return true;
                    if (chance <= 0f) return false;
                    // Example: a chance of 0.5 gives true when nextFloat, which lies in [0,1),
                    // falls below 0.5.
                    return ThreadLocalRandom.current().nextFloat() < chance;
                });
    }

    public static void clear(ResourceKey<Level> instanceKey) {
        ROLLS.remove(instanceKey);
    }

    public static void clearAll() {
        ROLLS.clear();
    }
}
