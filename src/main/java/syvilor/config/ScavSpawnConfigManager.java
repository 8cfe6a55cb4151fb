/*
 * Keeps a list of scav spawn block positions in memory, filled from a JSON file on first use and
 * written back after every change. Each public method first calls ensureLoaded and then reads or
 * edits the shared POINTS list. Each edit calls save afterwards, so the file mirrors memory.
 * Removals refuse to leave the list empty, and a load that yields no points restores the defaults
 * and writes them out.
 */
package syvilor.config;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Configurable scav spawn points, persisted as JSON in the config directory. */
public final class ScavSpawnConfigManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ScavSpawnConfigManager.class);
    private static final String FILE_NAME = "syvilor/scav_spawn_points.json";

    /**
     * Fallback points, used when the file is missing, unreadable or holds no valid point, and by
     * resetDefaults.
     */
    private static final List<BlockPos> DEFAULT_POINTS = List.of(
        new BlockPos(-318, 31, -749),
        new BlockPos(-336, 30, -620),
        new BlockPos(-218, 35, -525),
        new BlockPos(-185, 36, -632),
        new BlockPos(-139, 36, -633),
        new BlockPos(-108, 35, -720),
        new BlockPos(-84, 20, -860),
        new BlockPos(-149, 27, -880),
        new BlockPos(-210, 15, -923),
        new BlockPos(-271, 24, -1018),
        new BlockPos(-198, 24, -1032),
        new BlockPos(-117, 25, -1016));

    /**
     * Mutable list shared by all methods; getPoints hands out immutable copies, so callers cannot
     * change it directly.
     */
    private static final List<BlockPos> POINTS = new ArrayList<>();
    private static Path file;
    /**
     * Set once the first load has been attempted and never cleared, so edits made to the file
     * while running are not picked up.
     */
    private static boolean loaded;

    private ScavSpawnConfigManager() {}

    /**
     * Resolves the path once and caches it; if the loader's config directory cannot be obtained, a
     * path relative to the working directory is used instead.
     */
    private static Path file() {
        if (file == null) {
            try {
                file = FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
            } catch (Exception e) {
                file = Path.of("config/" + FILE_NAME);
            }
        }
        return file;
    }

    private static void ensureLoaded() {
        if (loaded) return;
        // The flag is set before reading, so a failed or partial load is not retried on later
        // calls.
        loaded = true;
        POINTS.clear();
        try {
            if (Files.exists(file())) {
                JsonElement el = JsonParser.parseString(Files.readString(file()));
                if (el.isJsonObject()) {
                    // A points value that is not an array, or any read or parse error, lands in
                    // the outer catch below, keeping whatever was read so far.
                    JsonArray arr = el.getAsJsonObject().getAsJsonArray("points");
                    if (arr != null) {
                        for (JsonElement pointEl : arr) {
                            // Entries that are not objects, and objects missing x, y or z, are
                            // skipped; the points after them are still read.
                            if (!pointEl.isJsonObject()) continue;
                            JsonObject obj = pointEl.getAsJsonObject();
                            try {
                                POINTS.add(new BlockPos(obj.get("x").getAsInt(), obj.get("y").getAsInt(), obj.get("z").getAsInt()));
                            } catch (Exception e) {
                                LOGGER.warn("[ScavSpawnConfig] load failed: {}", e.getMessage());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[ScavSpawnConfig] load failed: {}", e.getMessage());
        }
        // An empty result, from a missing file, bad JSON or an empty array, is replaced by the
        // defaults, and saving then creates or rewrites the file with them.
        if (POINTS.isEmpty()) {
            POINTS.addAll(DEFAULT_POINTS);
            save();
        }
    }

    /**
     * Rewrites the whole file from POINTS in list order; failures are only logged, so memory and
     * disk can then differ.
     */
    private static void save() {
        try {
            Files.createDirectories(file().getParent());
            JsonObject root = new JsonObject();
            JsonArray arr = new JsonArray();
            for (BlockPos pos : POINTS) {
                JsonObject obj = new JsonObject();
                obj.addProperty("x", pos.getX());
                obj.addProperty("y", pos.getY());
                obj.addProperty("z", pos.getZ());
                arr.add(obj);
            }
            root.add("points", arr);
            Files.writeString(file(), new GsonBuilder().setPrettyPrinting().create().toJson(root));
        } catch (Exception e) {
            LOGGER.warn("[ScavSpawnConfig] save failed: {}", e.getMessage());
        }
    }

    public static List<BlockPos> getPoints() { ensureLoaded(); return List.copyOf(POINTS); }

    /**
     * Duplicates are found by BlockPos equality, so re-adding an existing coordinate returns false
     * without saving; duplicates inside the file itself are still loaded as separate entries.
     */
    public static boolean addPoint(BlockPos pos) {
        ensureLoaded();
        if (POINTS.contains(pos)) return false;
        POINTS.add(pos);
        save();
        return true;
    }

    /**
     * Picks the point with the smallest squared distance to origin: for origin (-200, 30, -600),
     * the point (-185, 36, -632) scores 15²+6²+32² = 1285 and beats (-218, 35, -525) at 18²+5²+75²
     * = 5974. Returns null unchanged when one point is left.
     */
    public static BlockPos removeNearest(BlockPos origin) {
        ensureLoaded();
        if (POINTS.size() <= 1) return null;
        BlockPos nearest = POINTS.stream().min(Comparator.comparingDouble(p -> p.distSqr(origin))).orElse(null);
        if (nearest == null) return null;
        // Removal by equality drops only the first entry equal to nearest, so a position stored
        // twice keeps one copy.
        POINTS.remove(nearest);
        save();
        return nearest;
    }

    /** Remove the point at the given 0-based index. Returns the removed point, or null if not allowed. */
    public static BlockPos removeAt(int index) {
        ensureLoaded();
        if (POINTS.size() <= 1 || index < 0 || index >= POINTS.size()) return null;
        BlockPos removed = POINTS.remove(index);
        save();
        return removed;
    }

    public static void resetDefaults() {
        ensureLoaded();
        POINTS.clear();
        POINTS.addAll(DEFAULT_POINTS);
        save();
    }

    /**
     * Builds display-only rows whose setters do nothing: a count row plus one row per point
     * present at build time. Each getter reads the list when called and formats a point as x,y,z,
     * e.g. -318,31,-749.
     */
    public static List<MatchConfig.ConfigOption> getOptions() {
        ensureLoaded();
        List<MatchConfig.ConfigOption> options = new ArrayList<>();
        // Read-only listing rows.
        options.add(new MatchConfig.ConfigOption("spawn.count", "scav_spawn", false, 0, 1000, () -> String.valueOf(getPoints().size()), v -> {}));
        for (int i = 0; i < POINTS.size(); i++) {
            int index = i;
            options.add(new MatchConfig.ConfigOption("spawn." + index, "scav_spawn", false, 0, 0,
                    () -> { BlockPos pos = getPoints().get(index); return pos.getX() + "," + pos.getY() + "," + pos.getZ(); }, v -> {}));
        }
        return options;
    }
}
