/*
 * Stores menu edits to Scav AI tuning values as path-to-string pairs in a JSON file and writes
 * them onto ScavAiConfig objects by reflection. buildOptions walks the public int, double, float
 * and boolean fields of a default ScavAiConfig and creates one MatchConfig.ConfigOption per field
 * path. Each option's setter calls applyOption, which clamps the value, writes it to the live
 * config, records it in OVERRIDES and saves the file. applyOverrides makes a config live and
 * replays the recorded overrides onto it. The file is read lazily on first use, and only on a
 * server.
 */
package syvilor.config;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import syvilor.entity.ai.ScavAiConfig;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists live adjustments made through the config menu to a standalone
 * JSON file, and re-applies them onto {@link ScavAiConfig}.
 */
public final class ScavAiConfigManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ScavAiConfigManager.class);
    private static final String FILE_NAME = "syvilor/scav_ai_overrides.json";

    /** path -> stringified value, as loaded from disk or applied through the menu. */
    private static final Map<String, String> OVERRIDES = new ConcurrentHashMap<>();
    /** The live object the Scav AI actually reads (updated by applyOverrides). */
    private static ScavAiConfig LIVE;
    private static Path file;
    private static boolean loaded = false;

    private ScavAiConfigManager() {}

    /**
     * Resolves the path once and caches it; if FMLPaths throws, it falls back to a config/ path
     * relative to the working directory.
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

    /**
     * The flag is set before reading, so a failed load is never retried; a skipped load is retried
     * on the next call. Clients never read the file.
     */
    private static void ensureLoaded() {
        if (loaded) return;
        // Only load from disk on the server side.
        if (!isServerSide()) return;
        loaded = true;
        try {
            if (Files.exists(file())) {
                // Only a top-level JSON object is used; a value that is not a primitive may throw
                // in getAsString, which ends the load in the catch below and keeps the entries
                // already put.
                JsonElement el = JsonParser.parseString(Files.readString(file()));
                if (el.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
                        OVERRIDES.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[ScavAiConfig] ไม่สามารถโหลดไฟล์ {} ได้: {}", FILE_NAME, e.getMessage());
        }
    }

    private static boolean isServerSide() {
        // A dedicated server always counts; on a client, only one hosting an integrated
        // singleplayer server does. Any Throwable from touching client classes yields false.
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) return true;
        try {
            Minecraft mc = Minecraft.getInstance();
            return mc != null && mc.hasSingleplayerServer();
        } catch (Throwable t) {
            return false;
        }
    }

    private static void save() {
        // Skipped until a load has happened, so the file is never overwritten from a map that
        // lacks the entries still on disk; on clients nothing is ever written.
        if (!loaded) return;
        try {
            Files.createDirectories(file().getParent());
            JsonObject root = new JsonObject();
            for (Map.Entry<String, String> e : OVERRIDES.entrySet()) root.addProperty(e.getKey(), e.getValue());
            Files.writeString(file(), new GsonBuilder().setPrettyPrinting().create().toJson(root));
        } catch (Exception e) {
            LOGGER.warn("[ScavAiConfig] บันทึกไฟล์ {} ไม่สำเร็จ: {}", FILE_NAME, e.getMessage());
        }
    }

    /** Makes the given config the live one and re-applies persisted overrides onto it. */
    public static void applyOverrides(ScavAiConfig cfg) {
        // Loads first so overrides from disk exist before the replay; a null config is ignored and
        // leaves LIVE as it was.
        ensureLoaded();
        if (cfg == null) return;
        LIVE = cfg;
        // Disk values go straight to setValue without the clamping in sanitize, and a failing
        // entry is only logged.
        for (Map.Entry<String, String> e : OVERRIDES.entrySet()) setValue(cfg, e.getKey(), e.getValue());
    }

    // === Menu option registry (reflection over the config tree) ===

    private static final List<MatchConfig.ConfigOption> OPTIONS = buildOptions();

    /**
     * The fresh ScavAiConfig is used only to discover field names, types and weapon keys, never
     * values. Weapon options exist only for keys present in its default map.
     */
    private static List<MatchConfig.ConfigOption> buildOptions() {
        List<MatchConfig.ConfigOption> opts = new ArrayList<>();
        ScavAiConfig probe = new ScavAiConfig();
        collect(opts, "combat",    probe.combat);
        collect(opts, "cover",     probe.cover);
        collect(opts, "squad",     probe.squad);
        collect(opts, "objective", probe.objective);
        collect(opts, "perception",probe.perception);
        collect(opts, "medical",   probe.medical);
        if (probe.weapons != null) {
            for (Object k : probe.weapons.keySet()) {
                collect(opts, "weapons." + k, probe.weapons.get(k));
            }
        }
        return List.copyOf(opts);
    }

    private static void collect(List<MatchConfig.ConfigOption> out, String prefix, Object node) {
        if (node == null) return;
        for (Field f : node.getClass().getFields()) {
            Class<?> t = f.getType();
            // Only primitive int, double, float and boolean fields become options; all other field
            // types are skipped.
            boolean numeric = t == int.class || t == double.class || t == float.class;
            boolean bool = t == boolean.class;
            if (!numeric && !bool) continue;
            String path = prefix + "." + f.getName();
            boolean floating = (t == double.class || t == float.class);
            // Bounds come from the field name: 0 to 100000 by default, and 0 to 1.0 when the
            // lowercased name contains one of the listed words, so a double named baseAccuracy
            // gets 0 to 1.0.
            double min = 0, max = 100000;
            String fn = f.getName().toLowerCase();
            if (fn.contains("chance") || fn.contains("mult") || fn.contains("fraction")
                    || fn.contains("aggression") || fn.contains("accuracy") || fn.contains("threshold")) {
                max = 1.0;
            }
            // Booleans are non-floating with range 0 to 1, so sanitize turns any number into "0"
            // or "1"; for example "0.7" becomes "1", which setValue reads as true.
            if (bool) max = 1;
            // The getter reads from live() at call time rather than from the probe, and the setter
            // logs a warning when applyOption rejects the value.
            out.add(new MatchConfig.ConfigOption(path, "scav", floating, min, max,
                    () -> getValue(live(), path),
                    v -> { if (!applyOption(path, v))
                        LOGGER.warn("[ScavAiConfig] ตั้งค่า {} ล้มเหลว: {}", path, v); }));
        }
    }

    public static List<MatchConfig.ConfigOption> getOptions() { return OPTIONS; }

    private static ScavAiConfig live() {
        // LIVE is set only by applyOverrides; until then, reads and writes go to
        // ScavAiConfig.get().
        if (LIVE != null) return LIVE;
        return ScavAiConfig.get();
    }

    /** Reads a "group.field" or "weapons.KEY.field" value off a ScavAiConfig. */
    public static String getValue(ScavAiConfig cfg, String path) {
        try {
            Object parent = resolveParent(cfg, path);
            // An unresolved segment or any reflection error yields an empty string; booleans
            // render as "1" or "0" to match the form sanitize produces.
            if (parent == null) return "";
            String leaf = path.substring(path.lastIndexOf('.') + 1);
            Field f = parent.getClass().getField(leaf);
            if (f.getType() == boolean.class) return f.getBoolean(parent) ? "1" : "0";
            return String.valueOf(f.get(parent));
        } catch (Exception e) { return ""; }
    }

    /** Writes "group.field" / "weapons.KEY.field" onto a ScavAiConfig. */
    public static boolean setValue(ScavAiConfig cfg, String path, String value) {
        try {
            Object parent = resolveParent(cfg, path);
            if (parent == null) return false;
            String leaf = path.substring(path.lastIndexOf('.') + 1);
            Field f = parent.getClass().getField(leaf);
            Class<?> t = f.getType();
            String v = value.trim();
            // Parsing follows the field's own type, so an int field rejects "2.5" and the
            // exception is caught below. Booleans accept "1" or "true" in any case, and any other
            // text sets false.
            if (t == int.class)     { f.setInt(parent, Integer.parseInt(v)); return true; }
            if (t == double.class)  { f.setDouble(parent, Double.parseDouble(v)); return true; }
            if (t == float.class)   { f.setFloat(parent, Float.parseFloat(v)); return true; }
            if (t == boolean.class) { f.setBoolean(parent, v.equals("1") || v.equalsIgnoreCase("true")); return true; }
            return false;
        } catch (Exception e) {
            LOGGER.warn("[ScavAiConfig] ตั้งค่า {}={} ไม่สำเร็จ: {}", path, value, e.getMessage());
            return false;
        }
    }

    /** Resolves everything except the final segment and returns it (group object or map value). */
    private static Object resolveParent(Object root, String path) throws Exception {
        // Walks all segments but the last: "combat.range" steps once to cfg.combat, while
        // "weapons.rifle.damage" steps to cfg.weapons and then to the map entry for rifle, leaving
        // damage as the leaf.
        String[] segs = path.split("\\.");
        Object cur = root;
        for (int i = 0; i < segs.length - 1; i++) {
            cur = step(cur, segs[i]);
            if (cur == null) return null;
        }
        return cur;
    }

    private static Object step(Object cur, String seg) throws Exception {
        // Map keys are compared by toString, so non-String keys match their printed form; a
        // missing key returns null instead of throwing.
        if (cur instanceof Map<?, ?> map) {
            for (Object k : map.keySet()) if (k.toString().equals(seg)) return map.get(k);
            return null;
        }
        return cur.getClass().getField(seg).get(cur);
    }

    public static boolean applyOption(String key, String value) {
        ensureLoaded();
        // The value is cleaned, then written to the live config, and only recorded and saved if
        // that write succeeded, so a value that fails to apply never reaches the file.
        String cleaned = sanitize(key, value);
        if (cleaned == null) return false;
        if (!setValue(live(), key, cleaned)) return false;
        OVERRIDES.put(key, cleaned);
        save();
        return true;
    }

    /** Clamps/rounds a raw value against its registered option's bounds. null = unknown key or unparsable value. */
    private static String sanitize(String key, String value) {
        for (MatchConfig.ConfigOption opt : OPTIONS) {
            if (!opt.key().equals(key)) continue;
            try {
                if (!opt.floating()) {
                    // Int options accept decimal text and are rounded with Math.round, e.g. "7.6"
                    // becomes 8, then clamped, so "250000" against the default 0 to 100000 range
                    // becomes "100000".
                    long rounded = Math.round(Double.parseDouble(value.trim()));
                    int n = (int) Math.max(opt.min(), Math.min(opt.max(), rounded));
                    return String.valueOf(n);
                } else {
                    // Floating options are clamped without rounding; "1.5" with max 1.0 returns
                    // "1.0".
                    double d = Math.max(opt.min(), Math.min(opt.max(), Double.parseDouble(value.trim())));
                    return String.valueOf(d);
                }
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // Keys absent from OPTIONS return null, so applyOption accepts only paths that
        // buildOptions registered.
        return null;
    }
}
